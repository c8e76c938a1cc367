/*
 * Checks the bearer subject confirmations in every assertion of a SAML Response, and ignores
 * requests and other status-response types. For each bearer confirmation it enforces these rules
 * in order: confirmation data is present, NotBefore is absent, NotOnOrAfter has not expired beyond
 * a configurable tolerance, InResponseTo equals the request ID when request info exists, and
 * Recipient equals the SP's ACS location. The first failed rule throws its own exception, so this
 * order decides which error a caller sees.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidInResponseToException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidRecipientException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidSubjectConfirmationException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingRecipientException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSubjectConfirmationException;
import com.welrotec.ics.rnd.sdk.saml.exception.SubjectConfirmationValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;

public class SubjectValidator implements SAMLMessageValidator {

    /**
     * Milliseconds added to NotOnOrAfter before the expiry comparison, giving ten seconds of grace
     * by default.
     */
    public static final long DEFAULT_SUBJECT_CONFIRMATION_DATA_NOT_AFTER_TOLERANCE = 10000; // 10s

    private long subjectConfirmationDataNotAfterTolerance = DEFAULT_SUBJECT_CONFIRMATION_DATA_NOT_AFTER_TOLERANCE;

    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // nothing to be validated in case of request
    }

    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // Other StatusResponseType subtypes pass without checks, and so does a Response with an
        // empty assertion list.
        if (context.getResponse() instanceof Response) {
            List<Assertion> assertionList = ((Response) context.getResponse()).getAssertions();
            for (Assertion assertion : assertionList) {
                verifySubject(assertion.getSubject(), context);
            }
        }
    }

    private void verifySubject(Subject subject, SAMLMessageValidatorContext context) throws ValidationException {
        for (SubjectConfirmation confirmation : subject.getSubjectConfirmations()) {
            // Only the bearer confirmation method is checked; confirmations with any other method
            // are skipped, so a subject without bearer confirmations passes.
            if ("urn:oasis:names:tc:SAML:2.0:cm:bearer".equals(confirmation.getMethod())) {
                verifyBearer(confirmation, context);
            }
        }
    }

    private void verifyBearer(SubjectConfirmation confirmation,
                              SAMLMessageValidatorContext context) throws ValidationException {
        SubjectConfirmationData data = confirmation.getSubjectConfirmationData();

        if (data == null) {
            throw new MissingSubjectConfirmationException("Assertion invalidated by missing confirmation data");
        }

        if (data.getNotBefore() != null) {
            throw new InvalidSubjectConfirmationException("Assertion contains not before in bearer confirmation, "
                    + "which is forbidden");
        }

        DateTime now = new DateTime();
        DateTime notOnOrAfter = data.getNotOnOrAfter();


        if (notOnOrAfter != null) {
            // Joda's plus(long) adds milliseconds, so a NotOnOrAfter of t with the 10000 default
            // gives a limit of t plus ten seconds.
            DateTime maxNotOnOrAfter = notOnOrAfter.plus(subjectConfirmationDataNotAfterTolerance);

            // The limit itself already counts as expired: with a limit of t+10s, a now of exactly
            // t+10s throws, while t+9.999s passes.
            if (now.isEqual(maxNotOnOrAfter) || now.isAfter(maxNotOnOrAfter)) {
                throw new SubjectConfirmationValidityException(data.getNotBefore(), data.getNotOnOrAfter(), now,
                        "SubjectConfirmationData is in the past [" + notOnOrAfter + "]");
            }
        }


        // Without request info, InResponseTo is not checked at all; with it, a missing attribute
        // and a differing one get distinct messages.
        if (context.getRequestInfo() != null) {
            String expected = context.getRequestInfo().getRequestId();
            if (data.getInResponseTo() == null) {
                throw new InvalidInResponseToException(expected, null, "Missing InResponseTo attribute in " +
                        "SubjectConfirmationData: expected: [" + expected + "]");
            }

            String actual = data.getInResponseTo();
            // Null-safe comparison, so a null expected request ID never matches the non-null
            // actual value.
            if (!StringUtils.equals(expected, actual)) {
                throw new InvalidInResponseToException(expected, actual, "Invalid InResponseTo attribute " +
                        "in SubjectConfirmationData: expected: [" + expected + "] but was: [" + actual + "]");
            }
        }

        if (data.getRecipient() == null) {
            throw new MissingRecipientException("Assertion invalidated by subject confirmation - recipient " +
                    "is missing in bearer confirmation");
        }

        // Exact, case-sensitive string match against the configured ACS location; a trailing slash
        // or a different scheme makes it fail.
        if (!context.getSpMetadata().getAcsLocation().equals(data.getRecipient())) {
            throw new InvalidRecipientException("Assertion invalidated by subject confirmation - " +
                    "invalid recipient in bearer confirmation [" + data.getRecipient() + "]");
        }

    }

    public long getSubjectConfirmationDataNotAfterTolerance() {
        return subjectConfirmationDataNotAfterTolerance;
    }

    /**
     * Zero makes expiry exact at NotOnOrAfter; a negative value rejects confirmations before that
     * time is reached.
     */
    public void setSubjectConfirmationDataNotAfterTolerance(long subjectConfirmationDataNotAfterTolerance) {
        this.subjectConfirmationDataNotAfterTolerance = subjectConfirmationDataNotAfterTolerance;
    }
}
