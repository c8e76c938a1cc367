package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when recipient is missing.
 */
public class MissingRecipientException extends ValidationException {
    /**
     * Recipient is absent. A rejected value uses InvalidRecipientException instead.
     */
    public MissingRecipientException(String message) {
        super(message);
    }
}
