/*
 * Base for failures of a time-window check; it keeps both window bounds and the moment used for
 * the check, so callers can report how the time fell outside. ConditionValidityException and
 * SubjectConfirmationValidityException pass their arguments straight to it.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when time restriction is not satisfied.
 */
public class TimeValidityException extends ValidationException {
    private final DateTime notBefore;
    private final DateTime notOnOrAfter;
    private final DateTime validationTime;

    /**
     * No argument is checked, so null bounds are stored as given.
     */
    public TimeValidityException(DateTime notBefore, DateTime notOnOrAfter, DateTime validationTime, String message) {
        super(message);
        this.notBefore = notBefore;
        this.notOnOrAfter = notOnOrAfter;
        this.validationTime = validationTime;
    }

    public DateTime getNotBefore() {
        return notBefore;
    }

    public DateTime getNotOnOrAfter() {
        return notOnOrAfter;
    }

    public DateTime getValidationTime() {
        return validationTime;
    }
}
