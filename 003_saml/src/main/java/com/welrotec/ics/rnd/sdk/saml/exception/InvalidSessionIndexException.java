package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SessionIndex is invalid.
 */
public class InvalidSessionIndexException extends ValidationException {

    /**
     * Carries only the message. The rejected SessionIndex value is not stored.
     */
    public InvalidSessionIndexException(String message) {
        super(message);
    }

}
