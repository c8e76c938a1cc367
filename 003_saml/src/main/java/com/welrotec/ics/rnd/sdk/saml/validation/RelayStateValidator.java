/*
 * Checks, for SAML responses only, that the relay state sent back matches the one recorded for the
 * original request; requests pass untouched. The check runs only when request info exists and
 * carries a non-empty relay state, so flows without one are never rejected here.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidRelayStateException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingRelayStateException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml.common.messaging.context.SAMLBindingContext;

public class RelayStateValidator implements SAMLMessageValidator {

    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // nothing to do
    }

    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // StringUtils.isEmpty treats both null and "" as absent, so either value skips the whole
        // check.
        if (context.getRequestInfo() != null && !StringUtils.isEmpty(context.getRequestInfo().getRelayState())) {
            SAMLBindingContext samlBindingContext = context.getMessageContext().getSubcontext(SAMLBindingContext.class);
            if (samlBindingContext == null) {
                throw new MissingRelayStateException("Missing Relay state in the response");
            } else if (!context.getRequestInfo().getRelayState().equals(samlBindingContext.getRelayState())) {
                throw new InvalidRelayStateException("Invalid Relay state in the response ["
                        + samlBindingContext.getRelayState() + "]");
            }
        }
    }
}
