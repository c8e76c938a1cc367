/*
 * Validation failure for an assertion whose signature check failed; a cause can be attached to
 * carry the underlying verification error.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when assertion signature validation failed.
 */
public class AssertionInvalidSignatureException extends ValidationException {
    public AssertionInvalidSignatureException(String message) {
        super(message);
    }

    public AssertionInvalidSignatureException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
