package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when a SAML message cannot be sent or received over a binding.
 */
public class BindingException extends SAMLException {
    public BindingException(String message) {
        super(message);
    }

    public BindingException(String message, Throwable e) {
        super(message, e);
    }
}
