package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when recipient is invalid.
 */
public class InvalidRecipientException extends ValidationException {
    /**
     * Recipient is present but rejected. Absence is reported by MissingRecipientException instead.
     */
    public InvalidRecipientException(String message) {
        super(message);
    }
}
