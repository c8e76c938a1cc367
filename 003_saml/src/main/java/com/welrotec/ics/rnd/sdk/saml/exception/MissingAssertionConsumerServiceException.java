package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when ACS is not found in metadata
 */
public class MissingAssertionConsumerServiceException extends MetadataException {
    /**
     * Thrown by SpMetadata.load when no Redirect or POST ACS is listed.
     */
    public MissingAssertionConsumerServiceException(String message) {
        super(message);
    }

    public MissingAssertionConsumerServiceException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
