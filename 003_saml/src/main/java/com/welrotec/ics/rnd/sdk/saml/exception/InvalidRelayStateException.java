package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when RelayState is invalid.
 */
public class InvalidRelayStateException extends ValidationException {

    /**
     * RelayState is present but rejected. MissingRelayStateException covers its absence.
     */
    public InvalidRelayStateException(String message) {
        super(message);
    }

}
