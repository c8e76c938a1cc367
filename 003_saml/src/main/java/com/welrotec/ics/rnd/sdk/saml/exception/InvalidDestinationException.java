package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Response destination is invalid.
 */
public class InvalidDestinationException extends ValidationException {
    /**
     * A ValidationException, so generic validation handlers catch it too.
     */
    public InvalidDestinationException(String message) {
        super(message);
    }
}
