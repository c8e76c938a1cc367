/*
 * Checks incoming logout messages against what was recorded for the current user. Requests are
 * checked only when the context's request info is a LoggedUserInput: the LogoutRequest must carry
 * a NameID, that NameID must match the stored one, and the session indexes must overlap with the
 * stored index. Responses are checked only when they are LogoutResponses and request info exists:
 * InResponseTo must equal the stored request id. With no request info, both methods return without
 * checking anything.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidInResponseToException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidNameIdException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidSessionIndexException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingNameIdException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.LoggedUserInput;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.SessionIndex;

/**
 * This class validates the content of SAML2 logout requests and responses.
 */
public class LogoutValidator implements SAMLMessageValidator {

    /**
     * Validate the received logout request has the correct NameID and SessionIndex.
     */
    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        // Without a stored LoggedUserInput there is nothing to compare against, so the request
        // passes unchecked.
        if (context.getRequestInfo() != null && context.getRequestInfo() instanceof LoggedUserInput) {
            LoggedUserInput loggedUserInput = (LoggedUserInput) context.getRequestInfo();
            NameID requestedNameID = ((LogoutRequest) context.getRequest()).getNameID();

            if (requestedNameID == null) {
                throw new MissingNameIdException("Missing nameID in the logout request message");
            }

            // Only the NameID values are compared; if no NameID was stored, any user's NameID is
            // accepted here.
            if (loggedUserInput.getNameID() != null && !loggedUserInput.getNameID().getValue().equals(requestedNameID.getValue())) {
                throw new InvalidNameIdException("Received logout request for different user [" + requestedNameID.getValue() + "]");
            }

            List<SessionIndex> sessionIndexList = ((LogoutRequest) context.getRequest()).getSessionIndexes();

            // The index check runs only when both sides have data. For example, stored "s1"
            // against received ["s0","s1"] passes, while received ["s2"] throws.
            if (!StringUtils.isEmpty(loggedUserInput.getSessionIndex()) && sessionIndexList != null && !sessionIndexList.isEmpty()) {
                // Verify at least one of the received session index matches what we stored about this user
                boolean foundIndex = false;
                for (SessionIndex sessionIndex : sessionIndexList) {
                    if (loggedUserInput.getSessionIndex().equals(sessionIndex.getSessionIndex())) {
                        foundIndex = true;
                        // One match is enough, so the scan stops there.
                        break;
                    }
                }
                if (!foundIndex) {
                    throw new InvalidSessionIndexException("Received logout request with invalid session index");
                }
            }
        }
    }

    /**
     * Validate the received logout response answers the sent logout request (InResponseTo).
     */
    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        // Responses of other types are accepted without checks.
        if (context.getResponse() instanceof LogoutResponse) {
            LogoutResponse logoutResponse = (LogoutResponse) context.getResponse();
            if (context.getRequestInfo() != null) {
                String expected = context.getRequestInfo().getRequestId();
                // A missing InResponseTo is reported on its own, with null as the actual value,
                // rather than as a mismatch.
                if (logoutResponse.getInResponseTo() == null) {
                    throw new InvalidInResponseToException(expected, null, "Missing InResponseTo attribute in LogoutResponse: expected: [" + expected + "]");
                }
                String actual = logoutResponse.getInResponseTo();
                // If the stored request id is null, any InResponseTo that is present fails this
                // comparison.
                if (!StringUtils.equals(expected, actual)) {
                    throw new InvalidInResponseToException(expected, actual,
                            "Invalid InResponseTo attribute in LogoutResponse: expected: [" + expected + "] but was: [" + actual + "]");
                }
            }
        }
    }
}
