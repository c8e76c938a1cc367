/*
 * Validation failure for an AuthnStatement outside the accepted time range; it keeps the offending
 * AuthnInstant so callers can report it.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when AuthnStatement is in invalid time range.
 */
public class AuthnStatementValidityException extends ValidationException {
    private final DateTime authnInstant;

    public AuthnStatementValidityException(DateTime authnInstant, String message) {
        super(message);
        this.authnInstant = authnInstant;
    }

    public DateTime getAuthnInstant() {
        return authnInstant;
    }
}
