package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.AssertionDecryptionException;
import com.welrotec.ics.rnd.sdk.saml.exception.AssertionInvalidSignatureException;
import com.welrotec.ics.rnd.sdk.saml.exception.AssertionUnsignedException;
import com.welrotec.ics.rnd.sdk.saml.exception.AuthnStatementExpiredException;
import com.welrotec.ics.rnd.sdk.saml.exception.AuthnStatementValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.ConditionTimeLimitException;
import com.welrotec.ics.rnd.sdk.saml.exception.ConditionValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidAudienceException;
import com.welrotec.ics.rnd.sdk.saml.exception.IssueInstantValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingAudienceRestrictionException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingAuthnStatementException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingConditionsException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingRecipientException;
import com.welrotec.ics.rnd.sdk.saml.exception.MultipleAudienceRestrictionsException;
import com.welrotec.ics.rnd.sdk.saml.exception.SubjectConfirmationValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.util.AssertionDecrypter;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.xmlsec.encryption.support.DecryptionException;
import org.opensaml.xmlsec.signature.support.SignatureException;

/**
 * This class runs a series of validations over the assertions contained in a received SAML2 response.
 */
public class AssertionValidator implements SAMLMessageValidator {

    /**
     * Milliseconds, used as maxAssertionTime for the assertion IssueInstant check. 10000 ms is 10
     * s.
     */
    public static final long DEFAULT_MAX_ASSERTION_TIME = 10000L;

    /**
     * 24 h in milliseconds: 24 * 3600 * 1000 = 86,400,000.
     */
    public static final long DEFAULT_MAX_AUTHENTICATION_TIME = TimeUnit.HOURS.toMillis(24L);

    /**
     * Milliseconds subtracted from Conditions NotBefore before comparing with now.
     */
    public static final long DEFAULT_CONDITIONS_NOT_BEFORE_TOLERANCE = 10000L;

    /**
     * Milliseconds added to Conditions NotOnOrAfter before comparing with now.
     */
    public static final long DEFAULT_CONDITIONS_NOT_AFTER_TOLERANCE = 10000L;

    /**
     * Milliseconds added to SubjectConfirmationData NotOnOrAfter before comparing with now.
     */
    public static final long DEFAULT_SUBJECT_CONFIRMATION_DATA_NOT_AFTER_TOLERANCE = 10000L;

    /**
     * Maximum duration of an assertion (IssueInstant).
     */
    private long maxAssertionTime;

    /**
     * Maximum duration of a user authentication (AuthnStatement).
     */
    private long maxAuthenticationTime;

    /**
     * Allowed tolerance when validating NotBefore attribute of Conditions
     */
    private long conditionsNotBeforeTolerance = DEFAULT_CONDITIONS_NOT_BEFORE_TOLERANCE;

    /**
     * Allowed tolerance when validating NotOnOrAfter attribute of Conditions
     */
    private long conditionsNotAfterTolerance = DEFAULT_CONDITIONS_NOT_AFTER_TOLERANCE;

    /**
     * Allowed tolerance when validating NotOnOrAfter attribute of SubjectConfirmationData
     */
    private long subjectConfirmationDataNotAfterTolerance = DEFAULT_SUBJECT_CONFIRMATION_DATA_NOT_AFTER_TOLERANCE;

    /**
     * Default constructor - sets the validity periods assertion and authentication to 10s and 24h respectively.
     */
    public AssertionValidator() {
        // The three tolerances are not constructor arguments. They keep their field defaults
        // unless a setter changes them.
        this(DEFAULT_MAX_ASSERTION_TIME, DEFAULT_MAX_AUTHENTICATION_TIME);
    }

    /**
     * Constructor for the validator.
     *
     * @param maxAssertionTime       assertion validation time.
     * @param maxAuthenticationTime  authentication validation time.
     */
    public AssertionValidator(long maxAssertionTime, long maxAuthenticationTime) {
        this.maxAssertionTime = maxAssertionTime;
        this.maxAuthenticationTime = maxAuthenticationTime;
    }

    /**
     * No validation is done on requests.
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context)
            throws ValidationException {
        // no-op
    }

    /**
     * Validates the plain and encrypted assertions contained in the response of the context.
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context)
            throws ValidationException {
        List<Assertion> assertions;

        try {
            // The cast assumes the context holds a SAML2 Response. Plain and decrypted assertions
            // are both validated.
            assertions = getAssertions((Response) context.getResponse(), context);
        } catch (DecryptionException e) {
            // The DecryptionException is rethrown as AssertionDecryptionException, with the
            // original kept as the cause.
            throw new AssertionDecryptionException("Error to decrypt assertion", e);
        }

        // Fetched once and shared by every assertion in the response.
        List<X509Certificate> signingCertificates = context.getIdpMetadata().getSigningCertificates();

        // Every assertion must pass, and the first failure stops the loop. A response with no
        // plain or encrypted assertions passes this validator.
        for (Assertion assertion : assertions) {
            validateAssertion(assertion, signingCertificates, context);
        }
    }

    /**
     * Validates Assertion signature, Conditions, AuthenticationStatements and Subject
     *
     * @param assertion Assertion to validate
     *
     * @throws ValidationException ValidationException
     */
    protected void validateAssertion(Assertion assertion, List<X509Certificate> signingCertificates,
                                     SAMLMessageValidatorContext context)
            throws ValidationException {
        // check the assertion is signed
        if (!assertion.isSigned()) {
            // Checked before the signature so that an unsigned assertion gets its own exception
            // type.
            throw new AssertionUnsignedException("Assertion [ID: " + assertion.getID() + "] is not signed");
        }

        // validate xml signature
        try {
            // A signature that verifies against any one of the IdP signing certificates is
            // accepted.
            new MultipleCertificatesSignatureValidator().validate(assertion.getSignature(), signingCertificates);
        } catch (SignatureException e) {
            throw new AssertionInvalidSignatureException("Assertion [ID: " + assertion.getID() + "] signature is invalid", e);
        }

        // check there is at least one AuthnStatement which is valid
        validateAuthnStatements(assertion.getAuthnStatements());

        // check it's still valid
        DateTime now = DateTime.now();
        // now, taken above, is reused for Conditions and Subject so both are judged at one
        // instant. AuthnStatements were already checked against the live clock.
        DateTime instant = assertion.getIssueInstant();
        // A negative result is treated as older than maxAssertionTime and a positive one as in the
        // future. Only 0 is accepted.
        int result = ValidationUtils.validateDateTime(instant, maxAssertionTime);
        if (result < 0) {
            throw new IssueInstantValidityException(instant, "Assertion IssueInstant is in the past [" + instant.toString() + "]");
        } else if (result > 0) {
            throw new IssueInstantValidityException(instant, "Assertion IssueInstant is in the future [" + instant.toString() + "]");
        }

        // validate Conditions of assertion
        validateConditions(assertion.getConditions(), now, context);

        // validate Subject
        validateSubject(assertion.getSubject(), now, context);
    }

    /**
     * Validates recipient and period of validity of all SubjectConfirmations of the passed Subject
     *
     * @param subject subject to validate
     * @param now current date time
     * @param context validator context
     *
     * @throws ValidationException
     */
    protected void validateSubject(Subject subject, DateTime now, SAMLMessageValidatorContext context)
            throws ValidationException {

        // Validate Subject
        if (subject != null) {
            // A null Subject, or one with no SubjectConfirmations, passes without any recipient
            // check.
            if (!subject.getSubjectConfirmations().isEmpty()) {
                // Only one confirmation needs a matching Recipient. The others may name any
                // recipient.
                boolean foundRecipient = false;
                // There is at least one SubjectConfirmation and we will verify all subject confirmations
                for (SubjectConfirmation sc : subject.getSubjectConfirmations()) {
                    // If every confirmation lacks data, foundRecipient stays false and
                    // MissingRecipientException is thrown.
                    if (sc.getSubjectConfirmationData() == null) {
                        // Optional element -> no further validation of this subcnfirmation is needed, skip it
                        continue;
                    }

                    SubjectConfirmationData scd = sc.getSubjectConfirmationData();

                    // validate the assertion is not expired - NotOnOrAfter
                    DateTime notOnOrAfter = scd.getNotOnOrAfter();
                    // Without NotOnOrAfter no expiry check is made. NotBefore is never checked
                    // here.
                    if (notOnOrAfter != null) {
                        // Apply tolerance
                        DateTime maxNotOnOrAfter = notOnOrAfter.plus(subjectConfirmationDataNotAfterTolerance);
                        // The end is exclusive. With NotOnOrAfter 12:00:00 and a 10 s tolerance,
                        // 12:00:09.999 passes and 12:00:10 fails.
                        if (now.isEqual(maxNotOnOrAfter) || now.isAfter(maxNotOnOrAfter)) {
                            throw new SubjectConfirmationValidityException(scd.getNotBefore(), notOnOrAfter, now,
                                    "SubjectConfirmationData is in the past [" + notOnOrAfter + "]");
                        }
                    }

                    // Validate recipient
                    if (context.getSpMetadata().getAcsLocation().equals(scd.getRecipient())) {
                        // The ACS location is the receiver, so a null Recipient is a mismatch.
                        foundRecipient = true;
                    }
                }

                // Verify recipient was found
                if (!foundRecipient) {
                    throw new MissingRecipientException("No recipient found SP ACS [" + context.getSpMetadata().getAcsLocation() + "]");
                }
            }
        }
    }

    /**
     * Validate there is at least one AuthnStatement and it is still valid.
     *
     * @param authnStatements authentication statements to validate.
     */
    protected void validateAuthnStatements(List<AuthnStatement> authnStatements)
            throws ValidationException {
        // At least one AuthnStatement is required, and every one of them must pass the checks
        // below.
        if (authnStatements.isEmpty()) {
            throw new MissingAuthnStatementException("Assertion should contain an AuthnStatement");
        }

        for (AuthnStatement authnStatement : authnStatements) {
            DateTime sessionTime = authnStatement.getSessionNotOnOrAfter();
            // SessionNotOnOrAfter is optional. It is compared with the live clock, not with the
            // now used for Conditions.
            if (sessionTime != null && sessionTime.isBeforeNow()) {
                throw new AuthnStatementExpiredException(sessionTime, "AuthnStatement has expired [" + sessionTime.toString() + "]");
            }
            // AuthnInstant must fall within maxAuthenticationTime (24 h by default). The result
            // sign means the same as for IssueInstant.
            int result = ValidationUtils.validateDateTime(authnStatement.getAuthnInstant(), maxAuthenticationTime);
            if (result < 0) {
                throw new AuthnStatementValidityException(authnStatement.getAuthnInstant(), "Authentication statement is in the past [" + authnStatement.getAuthnInstant().toString() + "]");
            } else if (result > 0) {
                throw new AuthnStatementValidityException(authnStatement.getAuthnInstant(), "Authentication statement is in the future [" + authnStatement.getAuthnInstant().toString() + "]");
            }
        }
    }

    /**
     * Validates the Conditions of an Assertion
     *
     * @param conditions Assertion Conditions
     * @param now current time
     *
     * @throws ConditionValidityException
     * @throws ConditionTimeLimitException
     * @throws MissingAudienceRestrictionException
     * @throws MultipleAudienceRestrictionsException
     * @throws InvalidAudienceException
     */
    protected void validateConditions(Conditions conditions, DateTime now, SAMLMessageValidatorContext context)
            throws ValidationException {
        if (conditions == null) {
            // Conditions are mandatory here, even though the exception list above omits this case.
            throw new MissingConditionsException("Assertion doesn't contain conditions");
        }

        DateTime notBefore = conditions.getNotBefore();
        DateTime notOnOrAfter = conditions.getNotOnOrAfter();

        // Both bounds are required. An open-ended validity window is rejected.
        if (notBefore == null || notOnOrAfter == null) {
            throw new ConditionTimeLimitException("Assertion conditions must have a time limits");
        }

        // validate the assertion is not corrupt - NotBefore
        DateTime minNotBefore = notBefore.minus(conditionsNotBeforeTolerance);
        // With NotBefore 12:00:00 and a 10 s tolerance, the assertion is accepted from 11:59:50.
        if (now.isBefore(minNotBefore)) {
            // Assertion is in the future
            throw new ConditionValidityException(notBefore, notOnOrAfter, now,
                    "Assertion conditions is in the future [" + notBefore + "]");
        }

        // validate the assertion is not expired - NotOnOrAfter
        DateTime maxNotOnOrAfter = notOnOrAfter.plus(conditionsNotAfterTolerance);
        // The end is exclusive and shifted by the tolerance: NotOnOrAfter 12:10:00 fails from
        // 12:10:10 on.
        if (now.isEqual(maxNotOnOrAfter) || now.isAfter(maxNotOnOrAfter)) {
            // Assertion is in the past
            throw new ConditionValidityException(notBefore, notOnOrAfter, now,
                    "Assertion conditions is in the past [" + notOnOrAfter + "]");
        }

        // validate the audience for the assertion is us.
        if (conditions.getAudienceRestrictions().isEmpty()) {
            // Exactly one AudienceRestriction must be present. Both none and several are rejected.
            throw new MissingAudienceRestrictionException("Assertion conditions must have audience restrictions");
        }

        if (conditions.getAudienceRestrictions().size() > 1) {
            throw new MultipleAudienceRestrictionsException("Assertion contains multiple [" + conditions.getAudienceRestrictions().size() + "] audience restrictions");
        }

        AudienceRestriction ar = conditions.getAudienceRestrictions().get(0);
        validateAudienceRestriction(ar, context);
    }

    /**
     * Validate the audience restriction element contains the SP.
     *
     * @param ar the audience restriction to valudate.
     */
    protected void validateAudienceRestriction(AudienceRestriction ar, SAMLMessageValidatorContext context)
            throws ValidationException {
        // The restriction passes if any one of its audiences equals the SP entity id. The loop
        // scans all audiences.
        boolean foundSP = false;
        String entityId = context.getSpMetadata().getEntityId();
        for (Audience a : ar.getAudiences()) {
            if (entityId.equals(a.getAudienceURI())) {
                foundSP = true;
            }
        }

        if (!foundSP) {
            throw new InvalidAudienceException("Assertion audience does not include service provider [" + entityId + "]");
        }
    }

    /**
     * Extracts assertions from response message. If there are EncryptedAssertions then they are decrypted using the
     * provided SP's decryption keys.
     *
     * @param response response containing the assertions
     * @param context validator context
     * @return plain and decrypted assertions
     */
    private List<Assertion> getAssertions(Response response, SAMLMessageValidatorContext context)
            throws DecryptionException {
        // Plain assertions come first, then decrypted ones, so they are validated in that order.
        List<Assertion> assertions = new ArrayList<>();
        assertions.addAll(response.getAssertions());

        List<EncryptedAssertion> encryptedAssertions = response.getEncryptedAssertions();
        if (!encryptedAssertions.isEmpty()) {
            assertions.addAll(decryptAssertions(encryptedAssertions, context));
        }

        return assertions;
    }

    /**
     * Decrypts assertions from encrypted assertions joint with the defined decryption keys
     *
     * @param encryptedAssertions assertions to decrypt
     * @param context validator context
     * @return decrypted assertions
     */
    private List<Assertion> decryptAssertions(List<EncryptedAssertion> encryptedAssertions, SAMLMessageValidatorContext context) throws DecryptionException {

        SpCredential encryptingCredential = context.getSpEncryptingCredential();
        // Checked before building the decrypter, so a missing SP key fails before any decryption
        // is attempted.
        if (encryptingCredential.getPrivateKey() == null) {
            throw new DecryptionException("Encrypted assertion found but no SP key available");
        }

        AssertionDecrypter decrypter = new AssertionDecrypter(encryptingCredential);

        List<Assertion> decryptedAssertions = new LinkedList<>();
        for (EncryptedAssertion encrypted : encryptedAssertions) {
            // Any single failure aborts the whole batch, and no partial list is returned.
            decryptedAssertions.add(decrypter.decrypt(encrypted));
        }

        return decryptedAssertions;
    }

    public long getMaxAssertionTime() {
        return maxAssertionTime;
    }

    /**
     * Milliseconds. A larger value widens the accepted IssueInstant window.
     */
    public void setMaxAssertionTime(long maxAssertionTime) {
        this.maxAssertionTime = maxAssertionTime;
    }

    public long getMaxAuthenticationTime() {
        return maxAuthenticationTime;
    }

    public void setMaxAuthenticationTime(long maxAuthenticationTime) {
        this.maxAuthenticationTime = maxAuthenticationTime;
    }

    public long getConditionsNotBeforeTolerance() {
        return conditionsNotBeforeTolerance;
    }

    /**
     * Milliseconds. A larger value accepts assertions whose NotBefore is further in the future.
     */
    public void setConditionsNotBeforeTolerance(long conditionsNotBeforeTolerance) {
        this.conditionsNotBeforeTolerance = conditionsNotBeforeTolerance;
    }

    public long getConditionsNotAfterTolerance() {
        return conditionsNotAfterTolerance;
    }

    public void setConditionsNotAfterTolerance(long conditionsNotAfterTolerance) {
        this.conditionsNotAfterTolerance = conditionsNotAfterTolerance;
    }

    public long getSubjectConfirmationDataNotAfterTolerance() {
        return subjectConfirmationDataNotAfterTolerance;
    }

    public void setSubjectConfirmationDataNotAfterTolerance(long subjectConfirmationDataNotAfterTolerance) {
        this.subjectConfirmationDataNotAfterTolerance = subjectConfirmationDataNotAfterTolerance;
    }
}
