package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SingleSignOnService is not found in metadata
 */
public class MissingSingleSignOnServiceException extends MetadataException {
    /**
     * A MetadataException subtype, so catching MetadataException also handles this case.
     */
    public MissingSingleSignOnServiceException(String message) {
        super(message);
    }
}
