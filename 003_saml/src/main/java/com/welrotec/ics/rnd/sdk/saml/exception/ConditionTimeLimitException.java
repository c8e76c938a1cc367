package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Assertion's Conditions time limit is larger than configured maximum validity time limit.
 */
public class ConditionTimeLimitException extends ValidationException {
    /**
     * Carries only a message. No time values are stored, unlike ConditionValidityException.
     */
    public ConditionTimeLimitException(String message) {
        super(message);
    }
}
