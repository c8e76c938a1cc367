package com.welrotec.ics.rnd.sdk.saml.validation;

import org.joda.time.DateTime;

public class ValidationUtils {

    private ValidationUtils() {
        // Hide constructor
    }

    /**
     * Validates whether the given target timestamp is currently valid (it lays in the interval: [now - tolerance, now + tolerance])
     *
     * @param target the target time instant to validate
     * @param tolerance period tolerance in milliseconds
     * @return 0 if the validation passed, -1 if the given date is before the interval and 1 if the date is after the interval
     */
    public static int validateDateTime(DateTime target, long tolerance) {
        DateTime now = new DateTime();
        if (target.isBefore(now.minus(tolerance))) {
            return -1;
        } else if (target.isAfter(now.plus(tolerance))) {
            return 1;
        } else {
            return 0;
        }

    }
}
