package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when AuthnStatement is too old compared to a given time limit.
 */
public class AuthnStatementExpiredException extends ValidationException {
    private final DateTime statementTime;

    /**
     * Keeps the statement time alongside the message for callers inspecting the failure.
     */
    public AuthnStatementExpiredException(DateTime statementTime, String message) {
        super(message);
        this.statementTime = statementTime;
    }

    public DateTime getStatementTime() {
        return statementTime;
    }
}
