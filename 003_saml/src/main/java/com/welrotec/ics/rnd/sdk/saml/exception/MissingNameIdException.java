package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when NameID is missing.
 */
public class MissingNameIdException extends ValidationException {
    /**
     * NameID is absent. A present but rejected NameID uses InvalidNameIdException.
     */
    public MissingNameIdException(String message) {
        super(message);
    }
}
