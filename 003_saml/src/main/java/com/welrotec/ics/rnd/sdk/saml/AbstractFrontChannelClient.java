/*
 * Front-channel SAML client base that turns browser requests into OpenSAML message contexts and
 * sends outgoing messages back through the HTTP response. Inbound, the decoder provider picks a
 * decoder for each request, which is given the servlet request, initialized and run; raw bytes can
 * instead be unmarshalled directly. Outbound, subclasses pass an encoder to sendMessage, which
 * builds the message context with the endpoint, optional signing parameters and relay state before
 * encoding. The encoder provider maps each binding to an encoder factory, and the HTTP-POST
 * factory uses the Velocity engine.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.binding.BindingDecoderProvider;
import com.welrotec.ics.rnd.sdk.saml.binding.BindingEncoderProvider;
import com.welrotec.ics.rnd.sdk.saml.binding.BindingEncoderProviderImpl;
import com.welrotec.ics.rnd.sdk.saml.binding.DefaultBindingDecoderProvider;
import com.welrotec.ics.rnd.sdk.saml.binding.EncoderFactory;
import com.welrotec.ics.rnd.sdk.saml.binding.HttpPostEncoderFactory;
import com.welrotec.ics.rnd.sdk.saml.binding.HttpRedirectEncoderFactory;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;
import com.welrotec.ics.rnd.sdk.saml.exception.MessageEncodingException;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;

import java.io.ByteArrayInputStream;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;
import net.shibboleth.utilities.java.support.xml.ParserPool;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.messaging.decoder.MessageDecodingException;
import org.opensaml.messaging.decoder.servlet.HttpServletRequestMessageDecoder;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.messaging.context.SAMLBindingContext;
import org.opensaml.saml.common.messaging.context.SAMLEndpointContext;
import org.opensaml.saml.common.messaging.context.SAMLPeerEntityContext;
import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;
import org.opensaml.saml.saml2.metadata.Endpoint;
import org.opensaml.xmlsec.context.SecurityParametersContext;

public abstract class AbstractFrontChannelClient extends AbstractClient
        implements FrontChannelClient {

    /**
     * Template engine for the HTTP-POST encoder factory; it is final and must be assigned before
     * createDefaultBindingEncoderProvider runs.
     */
    private final VelocityEngine velocityEngine;

    private BindingEncoderProvider bindingEncoderProvider;
    private BindingDecoderProvider bindingDecoderProvider;

    public AbstractFrontChannelClient(ConfigurationProvider configurationProvider, VelocityEngine velocityEngine) {
        super(configurationProvider);
        // This must come before the next line, because the POST factory reads this field; in the
        // other order it would receive null.
        this.velocityEngine = velocityEngine;
        this.bindingEncoderProvider = createDefaultBindingEncoderProvider();

        // The decoder provider gets its own artifact resolution client built on this same
        // configuration provider, so artifact resolution sees the same SP and IdP configuration.
        ArtifactResolutionClient artifactResolutionClient = new ArtifactResolutionClientImpl(configurationProvider);
        this.bindingDecoderProvider = new DefaultBindingDecoderProvider(artifactResolutionClient);
    }

    @Override
    protected abstract List<SAMLMessageValidator> getDefaultMessageValidators();

    /**
     * Only HTTP-POST and HTTP-Redirect are registered, and the EnumMap holds at most one factory
     * per Binding constant.
     */
    protected final BindingEncoderProvider createDefaultBindingEncoderProvider() {
        BindingEncoderProviderImpl bindingEncoderProvider = new BindingEncoderProviderImpl();
        Map<Binding, EncoderFactory> factories = new EnumMap<Binding, EncoderFactory>(Binding.class);
        factories.put(Binding.HTTP_POST, new HttpPostEncoderFactory(velocityEngine));
        factories.put(Binding.HTTP_REDIRECT, new HttpRedirectEncoderFactory());
        bindingEncoderProvider.setFactories(factories);
        return bindingEncoderProvider;
    }

    @Override
    public <T extends SAMLObject> MessageContext<T> createMessageContext(HttpServletRequest httpRequest)
            throws BindingException {
        // The double cast through the raw type lets the caller choose T; if the decoded message is
        // of another type, the error only appears where the caller uses it as T.
        @SuppressWarnings("unchecked")
        HttpServletRequestMessageDecoder<T> messageDecoder = (HttpServletRequestMessageDecoder<T>)
                (HttpServletRequestMessageDecoder) bindingDecoderProvider.get(httpRequest);

        try {
            // The request must be set before initialize, and decode runs only after initialize;
            // either failure is rethrown as a BindingException carrying the cause.
            messageDecoder.setHttpServletRequest(httpRequest);
            messageDecoder.initialize();
            messageDecoder.decode();
        } catch (MessageDecodingException | ComponentInitializationException e) {
            throw new BindingException("Error decoding SAML message", e);
        }

        return messageDecoder.getMessageContext();
    }

    @Override
    public <T extends SAMLObject> MessageContext<T> createMessageContext(byte[] samlMessage)
            throws IllegalStateException {
        try {
            // This uses the parser pool registered globally with OpenSAML, so OpenSAML must be
            // initialized first. The returned context holds only the message, with no binding or
            // peer subcontexts, and parse or unmarshalling errors become an IllegalStateException.
            ParserPool parserPool = XMLObjectProviderRegistrySupport.getParserPool();
            @SuppressWarnings("unchecked")
            T message = (T) XMLObjectSupport.unmarshallFromInputStream(parserPool,
                    new ByteArrayInputStream(samlMessage));
            MessageContext<T> context = new MessageContext<>();
            context.setMessage(message);
            return context;
        } catch (XMLParserException | UnmarshallingException e) {
            throw new IllegalStateException("Error unmarshalling SAML object", e);
        }
    }

    protected void sendMessage(SAMLObject message, String relayState, Endpoint endpoint,
            BaseSAML2MessageEncoder messageEncoder, HttpServletResponse httpResponse)
            throws MessageEncodingException {

        MessageContext<SAMLObject> context = new MessageContext<>();
        context.setMessage(message);

        // The endpoint goes under the peer entity context because the SAML 2 encoders read the
        // destination URL from there.
        SAMLPeerEntityContext peerContext = new SAMLPeerEntityContext();
        SAMLEndpointContext endpointContext = new SAMLEndpointContext();
        endpointContext.setEndpoint(endpoint);
        peerContext.addSubcontext(endpointContext);
        context.addSubcontext(peerContext);

        ClientConfiguration clientConfiguration = getConfigurationProvider().getClientConfiguration();
        SpMetadata spMetadata = clientConfiguration.getSpMetadata();
        // The SP metadata flag for signed AuthnRequests decides signing for every message sent
        // here, not only authentication requests; when it is false, no security parameters reach
        // the encoder.
        if (spMetadata.isAuthnRequestsSigned()) {
            SpSigningCredential credential = clientConfiguration.getSpSigningCredential();
            SecurityParametersContext securityParametersContext =
                    getSigningService().createSecurityParametersContext(credential);
            context.addSubcontext(securityParametersContext);
        }

        // Null and empty relay states are both skipped, so no binding context is added and no
        // RelayState is encoded.
        if (StringUtils.isNotEmpty(relayState)) {
            SAMLBindingContext bindingContext = new SAMLBindingContext();
            bindingContext.setRelayState(relayState);
            context.addSubcontext(bindingContext);
        }

        // The context and response have to be set before initialize, which checks them; encode
        // then writes the message into the response.
        messageEncoder.setMessageContext(context);
        messageEncoder.setHttpServletResponse(httpResponse);

        try {
            messageEncoder.initialize();
            messageEncoder.encode();
        } catch (ComponentInitializationException | org.opensaml.messaging.encoder.MessageEncodingException e) {
            throw new MessageEncodingException("Error encoding SAML message", e);
        }
    }

    public VelocityEngine getVelocityEngine() {
        return velocityEngine;
    }

    public BindingEncoderProvider getBindingEncoderProvider() {
        return bindingEncoderProvider;
    }

    /**
     * A replacement provider takes the place of the default POST and Redirect factories.
     */
    public void setBindingEncoderProvider(BindingEncoderProvider bindingEncoderProvider) {
        this.bindingEncoderProvider = bindingEncoderProvider;
    }

    public BindingDecoderProvider getBindingDecoderProvider() {
        return bindingDecoderProvider;
    }

    public void setBindingDecoderProvider(BindingDecoderProvider bindingDecoderProvider) {
        this.bindingDecoderProvider = bindingDecoderProvider;
    }
}
