/*
 * Validation failure for an unacceptable IssueInstant on a response or assertion; it keeps that
 * instant so callers can report it.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when Response/Assertion issue instant is invalid.
 */
public class IssueInstantValidityException extends ValidationException {
    private final DateTime issueInstant;

    public IssueInstantValidityException(DateTime issueInstant, String message) {
        super(message);
        this.issueInstant = issueInstant;
    }

    public DateTime getIssueInstant() {
        return issueInstant;
    }
}
