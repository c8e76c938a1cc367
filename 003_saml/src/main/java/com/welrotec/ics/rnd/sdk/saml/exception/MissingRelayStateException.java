package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when RelayState is missing.
 */
public class MissingRelayStateException extends ValidationException {
    /**
     * RelayState is absent. A rejected value uses InvalidRelayStateException instead.
     */
    public MissingRelayStateException(String message) {
        super(message);
    }
}
