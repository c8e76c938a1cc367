package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SPSSODescriptor is not found in metadata
 */
public class MissingSPSSODescriptorException extends MetadataException {
    /**
     * Thrown by SpMetadata.load when no SAML 2.0 SP role descriptor exists.
     */
    public MissingSPSSODescriptorException(String message) {
        super(message);
    }
}
