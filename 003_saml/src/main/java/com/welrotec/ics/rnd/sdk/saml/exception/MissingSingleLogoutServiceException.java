package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SingleLogoutService is not found in metadata
 */
public class MissingSingleLogoutServiceException extends MetadataException {
    /**
     * Not thrown by SpMetadata.load, which leaves logout locations null instead.
     */
    public MissingSingleLogoutServiceException(String message) {
        super(message);
    }
}
