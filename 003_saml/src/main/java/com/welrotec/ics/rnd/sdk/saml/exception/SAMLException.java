package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Base of the SDK's checked exceptions.
 */
public class SAMLException extends Exception {
    public SAMLException(String message) {
        super(message);
    }

    public SAMLException(String message, Throwable e) {
        super(message, e);
    }
}
