package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.LoggedUserInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutResponseInput;

import javax.servlet.http.HttpServletResponse;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;

/**
 * Single logout client.
 *
 * Single logout is based on the SAML protocol and bindings
 *
 */
public interface SingleLogoutClient extends FrontChannelClient {

    /**
     * Create and initialize LogoutRequest. LogoutRequest is initialized with all attributes, elements
     * and signature and is ready for sending to IDP.
     *
     * The way the request is sent depends on binding used (see {@link #sendLogoutRequest(org.opensaml.saml.saml2.core.LogoutRequest, com.welrotec.ics.rnd.sdk.saml.binding.Binding, javax.servlet.http.HttpServletResponse)}
     *
     * @param logoutRequestInput LogoutRequestInput instance holding all required input
     * @return LogoutRequest instance to be sent to the IDP
     * @throws SAMLException
     */
    LogoutRequest createLogoutRequest(LogoutRequestInput logoutRequestInput) throws SAMLException;

    /**
     * Send created and initialized LogoutRequest to the IDP. Responsibility of this method is also building
     * HTTP response in such way that passed HttpServletResponse contains redirection/form that redirects
     * user's browser to IDP SAML SingleLogoutService.
     *
     * IMPORTANT: response instance passed to the method must not be committed since this method writes
     * response using it. The best way to use it is to start with new HttpServletResponse instance
     * like in the following example:
     * <pre>
     * {@code
     * LogoutRequest logoutRequest = createLogoutRequest(logoutRequestInput);
     *
     * HttpServletResponse response = new BufferedHttpServletResponse();
     *
     * sendLogoutRequest(logoutRequest, Binding.HTTP_POST, response);
     * }
     * </pre>
     *
     * @param logoutRequest LogoutRequest instance
     * @param binding Binding
     * @param response HTTP response to be populated by the client
     * @throws SAMLException
     */
    void sendLogoutRequest(LogoutRequest logoutRequest, Binding binding, HttpServletResponse response) throws SAMLException;

    /**
     * Send created and initialized LogoutRequest to the IDP. Responsibility of this method is also building
     * HTTP response in such way that passed HttpServletResponse contains redirection/form that redirects
     * user's browser to IDP SAML SingleLogoutService.
     *
     * IMPORTANT: response instance passed to the method must not be committed since this method writes
     * response using it. The best way to use it is to start with new HttpServletResponse instance
     * like in the following example:
     * <pre>
     * {@code
     * LogoutRequest logoutRequest = createLogoutRequest(logoutRequestInput);
     *
     * HttpServletResponse response = new BufferedHttpServletResponse();
     *
     * sendLogoutRequest(logoutRequest, Binding.HTTP_POST, response);
     * }
     * </pre>
     *
     * @param logoutRequest LogoutRequest instance
     * @param binding SAML binding to be used
     * @param relayState RelayState
     * @param response HTTP response to be populated by the client
     * @throws SAMLException
     */
    void sendLogoutRequest(LogoutRequest logoutRequest, Binding binding, String relayState, HttpServletResponse response) throws SAMLException;

    /**
     * Validate LogoutRequest received from the IDP.
     *
     * @param messageContext LogoutRequest message context
     * @param loggedUserInput Currently logged in user data
     * @throws ValidationException
     */
    void validateLogoutRequest(MessageContext<LogoutRequest> messageContext, LoggedUserInput loggedUserInput) throws ValidationException;

    /**
     * Create and initialize LogoutResponse. LogoutResponse is initialized with all attributes and elements
     * and is ready for sending to IDP.
     *
     * The way the response is sent depends on binding used (see {@link #sendLogoutResponse(org.opensaml.saml.saml2.core.LogoutResponse, com.welrotec.ics.rnd.sdk.saml.binding.Binding, javax.servlet.http.HttpServletResponse)}
     *
     * @param logoutResponseInput LogoutResponseInput instance holding all required input
     * @return LogoutResponse instance to be sent to the IDP
     */
    LogoutResponse createLogoutResponse(LogoutResponseInput logoutResponseInput);

    /**
     * Send created and initialized LogoutResponse to the IDP. Responsibility of this method is also building
     * HTTP response in such way that passed HttpServletResponse contains redirection/form that redirects
     * user's browser to IDP SAML SingleLogoutService.
     *
     * IMPORTANT: response instance passed to the method must not be committed since this method writes
     * response using it. The best way to use it is to start with new HttpServletResponse instance
     * like in the following example:
     * <pre>
     * {@code
     * LogoutResponse logoutResponse = createLogoutResponse(logoutResponseInput);
     *
     * HttpServletResponse response = new BufferedHttpServletResponse();
     *
     * sendLogoutResponse(logoutResponse, Binding.HTTP_POST, response);
     * }
     * </pre>
     *
     * @param logoutResponse LogoutResponse instance
     * @param binding Binding
     * @param response HTTP response to be populated by the client
     * @throws SAMLException
     */
    void sendLogoutResponse(LogoutResponse logoutResponse, Binding binding, HttpServletResponse response) throws SAMLException;

    /**
     * Send created and initialized LogoutResponse to the IDP. Responsibility of this method is also building
     * HTTP response in such way that passed HttpServletResponse contains redirection/form that redirects
     * user's browser to IDP SAML SingleLogoutService.
     *
     * IMPORTANT: response instance passed to the method must not be committed since this method writes
     * response using it. The best way to use it is to start with new HttpServletResponse instance
     * like in the following example:
     * <pre>
     * {@code
     * LogoutResponse logoutResponse = createLogoutResponse(logoutResponseInput);
     *
     * HttpServletResponse response = new BufferedHttpServletResponse();
     *
     * sendLogoutResponse(logoutResponse, Binding.HTTP_POST, response);
     * }
     * </pre>
     *
     * @param logoutResponse LogoutResponse instance
     * @param binding SAML binding to be used
     * @param relayState RelayState
     * @param response HTTP response to be populated by the client
     * @throws SAMLException
     */
    void sendLogoutResponse(LogoutResponse logoutResponse, Binding binding, String relayState, HttpServletResponse response) throws SAMLException;

    /**
     * Validate LogoutResponse received from the IDP.
     *
     * @param messageContext LogoutResponse message context
     * @param logoutRequestInput Logout input used
     * @throws ValidationException
     */
    void validateLogoutResponse(MessageContext<LogoutResponse> messageContext, LogoutRequestInput logoutRequestInput) throws ValidationException;
}
