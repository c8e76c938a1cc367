/*
 * Creates, sends and validates SAML single-logout requests and responses for an SP, using the
 * front-channel base class for encoding and sending. The create methods read SP and IDP metadata
 * from the configuration provider and target the IDP SingleLogoutService location. The send
 * methods pick an encoder by binding and build a transient endpoint holding only that location
 * before calling sendMessage. Validation of received requests and responses is routed through one
 * method that hands the configured metadata and encrypting credential to the validation service.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSingleLogoutServiceException;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.LoggedUserInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutResponseInput;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;
import com.welrotec.ics.rnd.sdk.saml.validation.DefaultMessageValidators;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.joda.time.DateTime;
import org.joda.time.chrono.ISOChronology;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.SessionIndex;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.metadata.SingleLogoutService;

public class SingleLogoutClientImpl extends AbstractFrontChannelClient implements SingleLogoutClient {

    /**
     * The Velocity engine is passed straight to the superclass; this class never uses it itself.
     */
    public SingleLogoutClientImpl(ConfigurationProvider configurationProvider, VelocityEngine velocityEngine) {
        super(configurationProvider, velocityEngine);
    }

    @Override
    protected List<SAMLMessageValidator> getDefaultMessageValidators() {
        // Selects the single-logout validator set for messages validated by this client.
        return DefaultMessageValidators.getSingleLogoutValidators();
    }

    @Override
    public LogoutRequest createLogoutRequest(LogoutRequestInput logoutRequestInput) throws SAMLException {
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();

        SpMetadata spMetadata = configuration.getSpMetadata();

        // A missing or empty SP SingleLogoutService location stops creation before any XML is
        // built.
        if (StringUtils.isEmpty(spMetadata.getSlsLocation())) {
            throw new MissingSingleLogoutServiceException("Missing SingleLogoutService in SP metadata");
        }

        // Read unconditionally but used only on the signing branch below.
        SpSigningCredential signingCredential = configuration.getSpSigningCredential();

        IdpMetadata idpMetadata = configuration.getIdpMetadata();

        //Create logout request
        LogoutRequest logoutRequest = buildXMLObject(LogoutRequest.DEFAULT_ELEMENT_NAME);
        logoutRequest.setID(logoutRequestInput.getRequestId());
        // Set Issuer
        Issuer issuer = buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(spMetadata.getEntityId());
        logoutRequest.setIssuer(issuer);
        //Set Issue instant
        logoutRequest.setIssueInstant(new DateTime(ISOChronology.getInstanceUTC()));
        //Set Destination
        logoutRequest.setDestination(idpMetadata.getSlsLocation());

        // Set NameID
        NameID nameID = buildXMLObject(NameID.DEFAULT_ELEMENT_NAME);
        // Only the value and format are copied, so the NameID carries no qualifiers.
        nameID.setValue(logoutRequestInput.getNameID().getValue());
        nameID.setFormat(logoutRequestInput.getNameID().getFormat());
        logoutRequest.setNameID(nameID);

        //SessionIndex
        SessionIndex sessionIndex = buildXMLObject(SessionIndex.DEFAULT_ELEMENT_NAME);
        sessionIndex.setSessionIndex(logoutRequestInput.getSessionIndex());
        logoutRequest.getSessionIndexes().add(sessionIndex);

        // If signed option is true
        if (spMetadata.isAuthnRequestsSigned()) {
            // Sign the request
            getSigningService().sign(signingCredential, logoutRequest);

        }

        return logoutRequest;
    }

    @Override
    public void sendLogoutRequest(LogoutRequest logoutRequest, Binding binding, HttpServletResponse response) throws SAMLException {
        // The short overload simply sends with a null RelayState.
        sendLogoutRequest(logoutRequest, binding, null, response);
    }

    @Override
    public void sendLogoutRequest(LogoutRequest logoutRequest, Binding binding, String relayState, HttpServletResponse response) throws SAMLException {
        // The binding chooses the encoder, such as redirect or POST.
        BaseSAML2MessageEncoder messageEncoder = getBindingEncoderProvider().get(binding);

        // A throwaway SingleLogoutService holding only the IDP location serves as the target
        // endpoint for sendMessage.
        SingleLogoutService sloEndpoint = (SingleLogoutService) SAMLUtils.getBuilderFactory().getBuilder(SingleLogoutService.DEFAULT_ELEMENT_NAME).buildObject(SingleLogoutService.DEFAULT_ELEMENT_NAME);

        IdpMetadata idpMetadata = getConfigurationProvider().getClientConfiguration().getIdpMetadata();
        sloEndpoint.setLocation(idpMetadata.getSlsLocation());

        sendMessage(logoutRequest, relayState, sloEndpoint, messageEncoder, response);
    }

    @Override
    public void validateLogoutResponse(MessageContext<LogoutResponse> messageContext, LogoutRequestInput logoutRequestInput) throws ValidationException {
        // Both validate methods share validateMessageContext, so the same configuration lookup and
        // validator call apply to requests and responses.
        validateMessageContext(messageContext, logoutRequestInput);
    }

    @Override
    public void validateLogoutRequest(MessageContext<LogoutRequest> messageContext, LoggedUserInput loggedUserInput) throws ValidationException {
        validateMessageContext(messageContext, loggedUserInput);
    }

    protected void validateMessageContext(MessageContext<? extends SAMLObject> messageContext, LogoutRequestInput logoutRequestInput) throws ValidationException {

        // This check fails fast with a clear message before the configuration is read.
        if (getValidationService() == null) {
            throw new IllegalStateException("validation service not set!");
        }

        //Get configuration
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();

        SpMetadata spMetadata = configuration.getSpMetadata();

        IdpMetadata idpMetadata = configuration.getIdpMetadata();

        SpCredential spEncryptingCredential = configuration.getSpEncryptingCredential();

        // The input gives the validators the expected values, such as the request data the message
        // should match.
        getValidationService().validate(messageContext, logoutRequestInput, idpMetadata, spMetadata, spEncryptingCredential);
    }

    @Override
    public LogoutResponse createLogoutResponse(LogoutResponseInput logoutResponseInput) {

        SpMetadata spMetadata = getConfigurationProvider().getClientConfiguration().getSpMetadata();
        IdpMetadata idpMetadata = getConfigurationProvider().getClientConfiguration().getIdpMetadata();

        // Build LogoutResponse object
        LogoutResponse response = buildXMLObject(LogoutResponse.DEFAULT_ELEMENT_NAME);
        // The response's own ID comes from the input's requestId, while InResponseTo carries the
        // ID of the request being answered.
        response.setID(logoutResponseInput.getRequestId());
        response.setInResponseTo(logoutResponseInput.getInResponseTo());
        response.setDestination(idpMetadata.getSlsLocation());

        // Build Issuer
        Issuer issuer = buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(spMetadata.getEntityId());
        response.setIssuer(issuer);
        response.setVersion(SAMLVersion.VERSION_20);
        response.setIssueInstant(new DateTime());

        Status status = buildXMLObject(Status.DEFAULT_ELEMENT_NAME);
        StatusCode statusCode = buildXMLObject(StatusCode.DEFAULT_ELEMENT_NAME);
        // Defaults to Success; any non-empty input code replaces it, while null or "" keeps
        // Success.
        String responseStatusCode = StatusCode.SUCCESS;
        if (!StringUtils.isEmpty(logoutResponseInput.getStatusCode())){
            responseStatusCode = logoutResponseInput.getStatusCode();
        }
        statusCode.setValue(responseStatusCode);

        status.setStatusCode(statusCode);
        response.setStatus(status);

        // The response is returned unsigned; this method applies no signature.
        return response;
    }

    @Override
    public void sendLogoutResponse(LogoutResponse logoutResponse, Binding binding, HttpServletResponse response) throws SAMLException {
        sendLogoutResponse(logoutResponse, binding, null, response);
    }

    @Override
    public void sendLogoutResponse(LogoutResponse logoutResponse, Binding binding, String relayState, HttpServletResponse response) throws SAMLException {
        BaseSAML2MessageEncoder messageEncoder = getBindingEncoderProvider().get(binding);

        SingleLogoutService slsEndpoint = (SingleLogoutService) SAMLUtils.getBuilderFactory().getBuilder(SingleLogoutService.DEFAULT_ELEMENT_NAME).buildObject(SingleLogoutService.DEFAULT_ELEMENT_NAME);

        IdpMetadata idpMetadata = getConfigurationProvider().getClientConfiguration().getIdpMetadata();
        // Mirrors sendLogoutRequest: the response goes to the same IDP SingleLogoutService
        // location, with the encoder chosen by binding.
        slsEndpoint.setLocation(idpMetadata.getSlsLocation());

        sendMessage(logoutResponse, relayState, slsEndpoint, messageEncoder, response);
    }
}
