package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when a SAML message fails validation.
 */
public class ValidationException extends SAMLException {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable e) {
        super(message, e);
    }
}
