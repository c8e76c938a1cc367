package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Conditions AudienceRestriction is missing.
 */
public class MissingAudienceRestrictionException extends ValidationException {
    /**
     * The restriction is absent. MultipleAudienceRestrictionsException covers the case of more
     * than one.
     */
    public MissingAudienceRestrictionException(String message) {
        super(message);
    }
}
