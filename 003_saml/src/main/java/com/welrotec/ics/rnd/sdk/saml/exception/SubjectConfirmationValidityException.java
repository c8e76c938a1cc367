package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when SubjectConfirmationData is in invalid time range.
 */
public class SubjectConfirmationValidityException extends TimeValidityException {
    /**
     * Adds no fields. Window bounds and checked time live in TimeValidityException.
     */
    public SubjectConfirmationValidityException(DateTime notBefore, DateTime notOnOrAfter, DateTime validationTime, String message) {
        super(notBefore, notOnOrAfter, validationTime, message);
    }
}
