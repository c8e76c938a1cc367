package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidDestinationException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

/**
 * This class validates a SAML2 response is destined for the local SP.
 */
public class LoginDestinationValidator implements SAMLMessageValidator {

    /**
     * No validation is done on the request.
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
    }

    /**
     * Validate the response is destined for the local SP.
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // Destination must exactly equal the SP ACS location. A missing Destination fails, because
        // equals(null) is false.
        if (!context.getSpMetadata().getAcsLocation().equals(context.getResponse().getDestination())) {
            throw new InvalidDestinationException("Response is destined for a different endpoint [" + context.getResponse().getDestination() + "]");
        }
    }
}
