/*
 * Validation failure raised when an assertion cannot be decrypted; the second constructor keeps
 * the underlying cause.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when assertion decryption failed.
 */
public class AssertionDecryptionException extends ValidationException {
    public AssertionDecryptionException(String message) {
        super(message);
    }

    public AssertionDecryptionException(String message, Throwable e) {
        super(message, e);
    }
}
