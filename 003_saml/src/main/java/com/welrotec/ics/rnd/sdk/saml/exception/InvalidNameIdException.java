package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when NameID is invalid.
 */
public class InvalidNameIdException extends ValidationException {
    /**
     * NameID is present but rejected, unlike MissingNameIdException.
     */
    public InvalidNameIdException(String message) {
        super(message);
    }
}
