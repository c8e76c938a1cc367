package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Response status is missing.
 */
public class MissingResponseStatusException extends ValidationException {
    /**
     * Status is absent. A present but unacceptable status uses InvalidStatusException.
     */
    public MissingResponseStatusException(String message) {
        super(message);
    }
}
