/*
 * Runs a configured list of SAMLMessageValidator rules over one message in list order, calling the
 * request or response hook according to the message type. The first ValidationException is logged
 * at debug level and rethrown, so later validators never run; each success is logged per
 * validator. With the default empty list, or with a message that is neither a request nor a
 * response, validate returns without rejecting anything.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.BaseInput;

import java.util.Collections;
import java.util.List;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValidationServiceImpl implements ValidationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(ValidationServiceImpl.class);
    /**
     * Defaults to an immutable empty list so that validate works before the setter is called; the
     * setter stores the caller's list as given.
     */
    private List<SAMLMessageValidator> messageValidators = Collections.emptyList();

    @Override
    public void validate(MessageContext<? extends SAMLObject> messageContext, BaseInput requestInfo,
                         IdpMetadata idpMetadata, SpMetadata spMetadata, SpCredential spEncryptingCredential)
            throws ValidationException {
        SAMLMessageValidatorContext validatorContext = new SAMLMessageValidatorContext(requestInfo, messageContext,
                idpMetadata, spMetadata, spEncryptingCredential);

        // Local part of the message's XML element name, such as AuthnRequest or Response, used
        // only in log lines.
        String elementName = messageContext.getMessage().getElementQName().getLocalPart();
        for (SAMLMessageValidator validator : messageValidators) {
            try {
                // The request type is tested first; the context's typed getters throw for the
                // other kind, so this branching keeps each hook on a matching message.
                if (validatorContext.isRequestType()) {
                    validator.validateRequest(validatorContext);
                    LOGGER.debug("SAML request [{}] validated by [{}] validator", elementName,
                            validator.getClass().getName());
                } else if (validatorContext.isResponseType()) {
                    validator.validateResponse(validatorContext);
                    LOGGER.debug("SAML response [{}] validated by [{}] validator", elementName,
                            validator.getClass().getName());
                }
            } catch (ValidationException e) {
                LOGGER.debug("SAML message [{}] denied by [{}] validator: {}",
                        elementName, validator.getClass().getName(), e.getMessage());
                throw e;
            }
        }
    }

    public List<SAMLMessageValidator> getMessageValidators() {
        return messageValidators;
    }

    public void setMessageValidators(List<SAMLMessageValidator> messageValidators) {
        this.messageValidators = messageValidators;
    }

}
