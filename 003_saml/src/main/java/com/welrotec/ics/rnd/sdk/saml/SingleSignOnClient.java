package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.SAMLCredential;

import javax.servlet.http.HttpServletResponse;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Response;

/**
 * <p>
 * A SAML 2.0 client that supports {@code WebBrowserSSO} profile specifications.  SAML 2.0 WebBrowserSSO profile is
 * fully specified in {@code Profiles for the OASIS Security Assertion Markup Language (SAML) V2.0}.
 * </p>
 * <p>
 * To perform a SAML 2.0 Authentication interaction: a {@code AuthnRequest} can be created using the client;
 * sent to an IDP using the supported bindings; then, if a response is returned, processed by the client in order to
 * evaluate if the result is consistent.
 * </p>
 */
public interface SingleSignOnClient extends FrontChannelClient {

	/**
	 * Creates a new {@code AuthnRequest}.
	 * 
	 * @param authnRequestInput  the input to be used for the creation of the objects
	 * @return the newly created {@code AuthnRequest}
	 * @throws SAMLException if an error occurs
	 */
	AuthnRequest createAuthnRequest(AuthnRequestInput authnRequestInput) throws SAMLException;

	/**
	 * Sends an {@code AuthnRequest} using the supplied {@code Binding}. Throws an exception or an error if something went
	 * wrong.  
	 * 
	 * @param authnRequest     the request object
	 * @param binding          the binding that should be used to send the request
	 * @param httpResponse     the http response to use for the request
	 * @throws SAMLException if an error occurs
	 */
	void sendAuthnRequest(AuthnRequest authnRequest, Binding binding, HttpServletResponse httpResponse)
			throws SAMLException;

	/**
	 * Sends an {@code AuthnRequest} using the supplied {@code Binding}. Throws an exception or an error if something went
	 * wrong. Optionally also a RelayState can be added.
	 * 
	 * @param authnRequest     the request object
	 * @param binding          the binding that should be used to send the request
	 * @param relayState       optional RelayState
	 * @param httpResponse     the http response to use for the request
	 * @throws SAMLException if an error occurs
	 */
	void sendAuthnRequest(AuthnRequest authnRequest, Binding binding, String relayState, HttpServletResponse httpResponse)
			throws SAMLException;

	/**
	 * Processes a message parsed into {@code MessageContext} using the input of the previously created request.
	 * Returns a {@code SAMLCredential} if the validation is successful.
	 * 
	 * @param messageContext  the result of the processing of the response
	 * @param request         the input of the previous request
	 * @return a {@code SAMLCredential}
	 * @throws ValidationException if validation error occurs
	 */
	SAMLCredential processAuthnResponse(MessageContext<Response> messageContext, AuthnRequestInput request) throws ValidationException;
}
