package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when the message signature is invalid.
 */
public class InvalidSignatureException extends ValidationException {
    public InvalidSignatureException(String message, Throwable e) {
        super(message, e);
    }
}
