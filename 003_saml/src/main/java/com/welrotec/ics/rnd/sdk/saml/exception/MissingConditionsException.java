package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Conditions are missing.
 */
public class MissingConditionsException extends ValidationException {
    /**
     * Message only. No element values are stored for absent Conditions.
     */
    public MissingConditionsException(String message) {
        super(message);
    }
}
