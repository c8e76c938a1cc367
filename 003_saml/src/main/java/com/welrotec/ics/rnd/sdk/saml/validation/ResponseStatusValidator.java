/*
 * Rejects any SAML response whose top-level status code is missing or is not the SAML success
 * code, and turns the failure into one of two exceptions; requests pass untouched. For a failed
 * status it collects the second-level code, message and detail through SAMLUtils so the caller
 * gets them on the exception.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.AuthenticationCancelledException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidStatusException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingResponseStatusException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;

import org.opensaml.saml.saml2.core.StatusCode;

public class ResponseStatusValidator implements SAMLMessageValidator {

    /**
     * Compared case-sensitively against the status message, not against the status code.
     */
    public static final String CANCELLED_STATUS_MESSAGE = "CANCELLED";

    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // we only validate SAML Responses
    }

    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // A Status without a StatusCode also counts as missing, which keeps the getValue call
        // below from dereferencing null.
        if (context.getResponse().getStatus() == null || context.getResponse().getStatus().getStatusCode() == null) {
            throw new MissingResponseStatusException("Missing status code in the response");
        } else {
            String statusCode = context.getResponse().getStatus().getStatusCode().getValue();
            if (!StatusCode.SUCCESS.equals(statusCode)) {
                String secondLevelStatusCode = SAMLUtils.getSecondLevelStatusCode(context.getResponse());
                String statusMessage = SAMLUtils.getStatusMessage(context.getResponse());
                String statusDetail = SAMLUtils.getStatusDetail(context.getResponse());

                // Only the exact message "CANCELLED" maps to a cancellation; "cancelled" or a null
                // message falls through to InvalidStatusException.
                if (CANCELLED_STATUS_MESSAGE.equals(statusMessage)) {
                    throw new AuthenticationCancelledException(statusCode, secondLevelStatusCode, statusMessage,
                            statusDetail, "Authentication request has been cancelled");
                } else {
                    throw new InvalidStatusException(statusCode, secondLevelStatusCode, statusMessage, statusDetail,
                            "Response has an unsuccessful status code [" + statusCode + "]");
                }
            }
        }
    }
}
