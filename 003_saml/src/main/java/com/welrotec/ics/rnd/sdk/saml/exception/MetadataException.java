package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when IDP or SP metadata cannot be loaded.
 */
public class MetadataException extends SAMLException {
    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable e) {
        super(message, e);
    }
}
