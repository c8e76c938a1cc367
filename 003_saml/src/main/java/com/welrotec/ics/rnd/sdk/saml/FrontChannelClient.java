package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import javax.servlet.http.HttpServletRequest;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;

/**
 * Front channel client - HTTP front-channel bindings for SAML protocol
 */
public interface FrontChannelClient {

    /**
     * Create message context from received HttpServletRequest. Request is made by front channel and can contain SAML
     * message in query parameter (GET binding) or form parameter (POST binding).
     *
     * @param request HTTP request to extract the message from
     * @param <T> SAML message type
     * @return MessageContext instance
     * @throws BindingException if extracting the message fails
     */
    <T extends SAMLObject> MessageContext<T> createMessageContext(HttpServletRequest request) throws BindingException;

    /**
     * Create message context from received message (SAML protocol message extracted from HttpServletRequest).
     *
     * @param messageBytes message bytes
     * @param <T> SAML message type
     * @return MessageContext instance
     * @throws BindingException if extracting the message fails
     */
    <T extends SAMLObject> MessageContext<T> createMessageContext(byte[] messageBytes) throws BindingException;
}
