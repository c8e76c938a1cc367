package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when a SAML message cannot be signed or its signature checked.
 */
public class SignatureException extends SAMLException {
    public SignatureException(String message) {
        super(message);
    }

    public SignatureException(String message, Throwable e) {
        super(message, e);
    }
}
