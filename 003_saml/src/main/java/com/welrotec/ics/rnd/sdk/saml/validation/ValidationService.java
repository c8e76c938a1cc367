/*
 * Validates one received SAML message against the IdP and SP configuration, returning normally
 * when the message is accepted and throwing ValidationException when it is rejected.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.BaseInput;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;

public interface ValidationService {

    /**
     * ValidationServiceImpl bundles these same arguments into a single
     * SAMLMessageValidatorContext.
     */
    void validate(MessageContext<? extends SAMLObject> messageContext, BaseInput requestInfo, IdpMetadata idpMetadata,
                  SpMetadata spMetadata, SpCredential spEncryptingCredential) throws ValidationException;
}
