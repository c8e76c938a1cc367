package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidIssuerException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

import org.opensaml.saml.saml2.core.Issuer;

/**
 * This class validates the 'Issuer' element of a SAML2 message.
 */
public class IssuerValidator implements SAMLMessageValidator {

    /**
     * Validates the issuer of a request is valid.
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        verify(context.getRequest().getIssuer(), context);
    }

    /**
     * Validates the issuer of the response is valid.
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        verify(context.getResponse().getIssuer(), context);
    }

    /**
     * Verifies the issuer is the IdP.
     *
     * @param issuer Issuer to be validated.
     */
    protected void verify(Issuer issuer, SAMLMessageValidatorContext context) throws ValidationException {
        // Element is optional but don't do any further validation if it hasn't been set
        if (issuer == null) {
            // Issuer is optional, so a missing one is accepted with no check.
            return;
        }

        // Check the issuer format, if it has been set it should be nameid-format:entity otherwise we won't accept it
        if (issuer.getFormat() != null && !issuer.getFormat().equals("urn:oasis:names:tc:SAML:2.0:nameid-format:entity")) {
            // An absent Format is accepted. Any Format other than the entity format is rejected.
            throw new InvalidIssuerException("Invalid Issuer format [" + issuer.getFormat() + "]");
        }

        // Check the value of the issuer matches the IDP entity id
        if (!context.getIdpMetadata().getEntityId().equals(issuer.getValue())) {
            // The IdP entity id is the receiver, so a null Issuer value counts as a mismatch.
            throw new InvalidIssuerException("Invalid Issuer [" + issuer.getValue() + "]");
        }
    }
}
