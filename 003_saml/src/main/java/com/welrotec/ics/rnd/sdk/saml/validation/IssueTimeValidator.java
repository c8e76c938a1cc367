package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.IssueInstantValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

import org.joda.time.DateTime;

/**
 * This class validates the issue date of a SAML2 message.
 */
public class IssueTimeValidator implements SAMLMessageValidator {

    /**
     * 10 seconds by default.
     */
    public static final long DEFAULT_VALIDITY_DURATION = 10000L;

    /**
     * Maximum duration of a message (IssueInstant).
     */
    private long validityDuration;

    /**
     * Default constructor - sets the validity period to 10s.
     */
    public IssueTimeValidator() {
        // 10000 ms, the same as AssertionValidator's default maximum assertion time.
        this(DEFAULT_VALIDITY_DURATION);
    }

    /**
     * Constructor for the validator.
     *
     * @param validityDuration assertion validation time.
     */
    public IssueTimeValidator(long validityDuration) {
        this.validityDuration = validityDuration;
    }

    /**
     * Validate the request is still valid (i.e IssueInstant).
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // Requests and responses follow the same IssueInstant rule.
        verify(context.getRequest().getIssueInstant());
    }

    /**
     * Validate the response is still valid (i.e IssueInstant).
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        verify(context.getResponse().getIssueInstant());
    }

    /**
     * Verifies that the passed in date is valid.
     *
     * @param issueInstant date to be checked.
     */
    protected void verify(DateTime issueInstant) throws ValidationException {
        // Only a result of 0 is accepted. A negative result is reported as past and a positive one
        // as future.
        int result = ValidationUtils.validateDateTime(issueInstant, validityDuration);
        if (result < 0) {
            throw new IssueInstantValidityException(issueInstant, "Response IssueInstant is in the past [" + issueInstant.toString() + "]");
        } else if (result > 0) {
            throw new IssueInstantValidityException(issueInstant, "Response IssueInstant is in the future [" + issueInstant.toString() + "]");
        }
    }

    public long getValidityDuration() {
        return validityDuration;
    }

    /**
     * Milliseconds.
     */
    public void setValidityDuration(long validityDuration) {
        this.validityDuration = validityDuration;
    }
}
