/*
 * Validation failure raised when a SubjectConfirmation is absent; it carries only a message, with
 * no cause.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when SubjectConfirmation is missing.
 */
public class MissingSubjectConfirmationException extends ValidationException {
    public MissingSubjectConfirmationException(String message) {
        super(message);
    }
}
