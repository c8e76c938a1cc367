package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when IDPSSODescriptor is not found in metadata
 */
public class MissingIDPSSODescriptorException extends MetadataException {
    /**
     * A MetadataException subtype, so it is handled with other metadata load failures.
     */
    public MissingIDPSSODescriptorException(String message) {
        super(message);
    }
}
