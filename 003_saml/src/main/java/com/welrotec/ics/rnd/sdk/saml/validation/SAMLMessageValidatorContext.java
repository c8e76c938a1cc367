/*
 * Immutable bundle handed to every validator for one message: the originating request info, the
 * OpenSAML message context, both parties' metadata and the SP encrypting credential. The type
 * helpers inspect the context's message on each call, and the typed getters cast it and throw
 * IllegalStateException on a mismatch. Callers must therefore check isRequestType or
 * isResponseType first, as ValidationServiceImpl does.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.model.BaseInput;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.core.RequestAbstractType;
import org.opensaml.saml.saml2.core.StatusResponseType;

public class SAMLMessageValidatorContext {

    /**
     * May be null; RelayStateValidator and SubjectValidator skip their request-bound checks when
     * it is.
     */
    private final BaseInput requestInfo;
    private final MessageContext<? extends SAMLObject> messageContext;
    private final IdpMetadata idpMetadata;
    private final SpMetadata spMetadata;
    private final SpCredential spEncryptingCredential;

    public SAMLMessageValidatorContext(BaseInput requestInfo, MessageContext<? extends SAMLObject> messageContext,
                                       IdpMetadata idpMetadata,
                                       SpMetadata spMetadata, SpCredential spEncryptingCredential) {
        this.requestInfo = requestInfo;
        this.messageContext = messageContext;
        this.idpMetadata = idpMetadata;
        this.spMetadata = spMetadata;
        this.spEncryptingCredential = spEncryptingCredential;
    }

    public BaseInput getRequestInfo() {
        return requestInfo;
    }

    public MessageContext<? extends SAMLObject> getMessageContext() {
        return messageContext;
    }

    /**
     * Also false for a null message, since instanceof on null is false.
     */
    public boolean isResponseType() {
        return messageContext.getMessage() instanceof StatusResponseType;
    }

    /**
     * Throws rather than returning null, so a validator's response hook must only run for response
     * messages.
     */
    public StatusResponseType getResponse() {
        if (messageContext.getMessage() instanceof StatusResponseType) {
            return (StatusResponseType) messageContext.getMessage();
        } else {
            throw new IllegalStateException("Invalid message type in the message context");
        }
    }

    /**
     * Mirrors getResponse for request messages; a message that is neither kind makes both getters
     * throw.
     */
    public RequestAbstractType getRequest() {
        if (messageContext.getMessage() instanceof RequestAbstractType) {
            return (RequestAbstractType) messageContext.getMessage();
        } else {
            throw new IllegalStateException("Invalid message type in the message context");
        }
    }

    public boolean isRequestType() {
        return messageContext.getMessage() instanceof RequestAbstractType;
    }

    public IdpMetadata getIdpMetadata() {
        return idpMetadata;
    }

    public SpMetadata getSpMetadata() {
        return spMetadata;
    }

    public SpCredential getSpEncryptingCredential() {
        return spEncryptingCredential;
    }
}
