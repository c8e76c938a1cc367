/*
 * Validation failure raised when a SubjectConfirmation is present but invalid; it carries only a
 * message.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SubjectConfirmation is invalid.
 */
public class InvalidSubjectConfirmationException extends ValidationException {
    public InvalidSubjectConfirmationException(String message) {
        super(message);
    }
}
