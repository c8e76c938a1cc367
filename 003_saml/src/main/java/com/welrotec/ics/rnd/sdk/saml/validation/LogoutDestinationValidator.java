package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidDestinationException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

/**
 * This class validates a SAML2 logout message is destined for the local SP.
 */
public class LogoutDestinationValidator implements SAMLMessageValidator {

    /**
     * Validate the logout request destination.
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // Logout requests must target the SLS location with an exact string match. A missing
        // Destination fails.
        if (!context.getSpMetadata().getSlsLocation().equals(context.getRequest().getDestination())) {
            throw new InvalidDestinationException("Request is destined for a different endpoint [" + context.getRequest().getDestination() + "]");
        }
    }

    /**
     * Validate the logout response destination.
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // Logout responses are matched against the separate SLS response location, not the SLS
        // location used for requests.
        if (!context.getSpMetadata().getSlsResponseLocation().equals(context.getResponse().getDestination())) {
            throw new InvalidDestinationException("Response is destined for a different endpoint [" + context.getResponse().getDestination() + "]");
        }
    }
}
