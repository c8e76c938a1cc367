package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when the SDK cannot be initialized.
 */
public class SdkInitializationException extends SAMLException {
    public SdkInitializationException(String message, Throwable e) {
        super(message, e);
    }
}
