package com.welrotec.ics.rnd.sdk.saml.exception;

import org.joda.time.DateTime;

/**
 * Thrown when Conditions are in invalid time range.
 */
public class ConditionValidityException extends TimeValidityException {
    /**
     * Adds no fields. The window and checked time are kept by TimeValidityException.
     */
    public ConditionValidityException(DateTime notBefore, DateTime notOnOrAfter, DateTime validationTime, String message) {
        super(notBefore, notOnOrAfter, validationTime, message);
    }
}
