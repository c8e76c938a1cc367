package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when a SAML message cannot be encoded for a front-channel binding.
 */
public class MessageEncodingException extends BindingException {
    public MessageEncodingException(String message, Throwable e) {
        super(message, e);
    }
}
