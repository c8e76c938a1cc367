package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when signing certificate is missing in metadata
 */
public class MissingSigningCertificateException extends MetadataException {
    /**
     * A MetadataException subtype. It carries only the message, with no certificate data.
     */
    public MissingSigningCertificateException(String message) {
        super(message);
    }
}
