package com.welrotec.ics.rnd.sdk.saml.validation;

import java.util.LinkedList;
import java.util.List;

/**
 * This class contains methods to retrieve the list of validators per SAML 2 service.
 */
public class DefaultMessageValidators {

    /**
     * Only static factory methods exist here, so the class is never instantiated.
     */
    private DefaultMessageValidators() {
    }

    /**
     * Obtains all the validators which must run over an authentication SAML2 response.
     *
     * @return list of validators which must be run.
     */
    public static List<SAMLMessageValidator> getSingleSignOnValidators() {
        // A new list with new validators is built on each call, so a caller may change it without
        // affecting other callers. AssertionValidator is added last, after the message-level
        // validators.
        List<SAMLMessageValidator> messageValidators = new LinkedList<SAMLMessageValidator>();
        messageValidators.add(new ResponseStatusValidator());
        messageValidators.add(new RelayStateValidator());
        messageValidators.add(new IssueTimeValidator());
        messageValidators.add(new IssuerValidator());
        messageValidators.add(new SubjectValidator());
        messageValidators.add(new SignatureValidator());
        messageValidators.add(new LoginDestinationValidator());
        messageValidators.add(new AssertionValidator());

        return messageValidators;
    }

    /**
     * Obtains all the validators which must run over a logout SAML2 response.
     *
     * @return list of validators which must be run.
     */
    public static List<SAMLMessageValidator> getSingleLogoutValidators() {
        // Logout swaps the login destination and assertion checks for LogoutDestinationValidator
        // and LogoutValidator.
        List<SAMLMessageValidator> messageValidators = new LinkedList<SAMLMessageValidator>();

        messageValidators.add(new ResponseStatusValidator());
        messageValidators.add(new RelayStateValidator());
        messageValidators.add(new IssueTimeValidator());
        messageValidators.add(new IssuerValidator());
        messageValidators.add(new SubjectValidator());
        messageValidators.add(new SignatureValidator());
        messageValidators.add(new LogoutDestinationValidator());
        messageValidators.add(new LogoutValidator());

        return messageValidators;
    }

    /**
     * Obtains all the validators which must run over an attribute exchange response.
     *
     * @return list of validators which must be run.
     */
    public static List<SAMLMessageValidator> getAttributeServiceValidators() {
        // Attribute responses get no SubjectValidator, destination or assertion checks.
        List<SAMLMessageValidator> messageValidators = new LinkedList<SAMLMessageValidator>();

        messageValidators.add(new ResponseStatusValidator());
        messageValidators.add(new RelayStateValidator());
        messageValidators.add(new IssueTimeValidator());
        messageValidators.add(new IssuerValidator());
        messageValidators.add(new SignatureValidator());

        return messageValidators;
    }

    /**
     * Obtains all the validators which must run over an artifact resolution response.
     *
     * @return list of validators which must be run.
     */
    public static List<SAMLMessageValidator> getArtifactResolutionServiceValidators() {
        // Same list as for attribute responses.
        List<SAMLMessageValidator> messageValidators = new LinkedList<SAMLMessageValidator>();

        messageValidators.add(new ResponseStatusValidator());
        messageValidators.add(new RelayStateValidator());
        messageValidators.add(new IssueTimeValidator());
        messageValidators.add(new IssuerValidator());
        messageValidators.add(new SignatureValidator());

        return messageValidators;
    }
}
