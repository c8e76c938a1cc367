package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Conditions contain more than one AudienceRestriction element.
 */
public class MultipleAudienceRestrictionsException extends ValidationException {
    /**
     * More than one restriction was found. A missing one uses MissingAudienceRestrictionException.
     */
    public MultipleAudienceRestrictionsException(String message) {
        super(message);
    }
}
