package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.ArtifactResolutionClient;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.model.ArtifactResolveInput;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.DatatypeConverter;

import org.opensaml.messaging.context.MessageContext;
import org.opensaml.messaging.decoder.MessageDecodingException;
import org.opensaml.messaging.decoder.servlet.HttpServletRequestMessageDecoder;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.messaging.context.SAMLBindingContext;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.ArtifactResolve;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes SAML request received using HTTP Artifact binding.
 * 
 * Example usage:
 * 
 * <pre>
 * HttpArtifactDecoder artifactDecoder = new HttpArtifactDecoder(artifactResolutionClient);
 * artifactDecoder.setHttpServletRequest(request);
 * artifactDecoder.decode();
 * SAMLObject samlObject = artifactDecoder.getMessageContext().getMessage();
 * String relayState = artifactDecoder.getMessageContext().getSubcontext(SAMLBindingContext.class, true).getRelayState();
 * </pre>
 * 
 * This class is not thread-safe.
 * 
 */
public class HttpArtifactDecoder implements HttpServletRequestMessageDecoder<SAMLObject> {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(HttpArtifactDecoder.class);

	/**
	 * Name of the HTTP request parameter containing SAML artifact
	 */
	public static final String SAML_ART = "SAMLart";

	/**
	 * Name of the HTTP request parameter containing the relay state
	 */
	public static final String RELAY_STATE = "RelayState";

	/**
	 * The pattern to check if a string is a valid base-64 encoded binary data. If this pattern matches a string, then
	 * {@link DatatypeConverter#parseBase64Binary(String)} will always succeed.
	 */
	private static final Pattern SAML_ART_PATTERN = Pattern.compile("[A-Za-z0-9+/]{59}=");

	/**
	 * This matches the 44 bytes that the pattern decodes to, the size of a SAML 2.0 type 0x0004
	 * artifact.
	 */
	private static final int SAML_ART_LENGTH = 44;

	private final ArtifactResolutionClient artifactResolutionClient;
	
	private HttpServletRequest request;

	private SAMLObject message;

	public HttpArtifactDecoder(final ArtifactResolutionClient artifactResolutionClient) {
		this.artifactResolutionClient = artifactResolutionClient;
	}

	/**
	 * Decodes the {@link #SAML_ART} parameter of the current request and resolves the artifact.
	 * 
	 * @throws MessageDecodingException if {@link #SAML_ART} parameter is missing or is invalid or if the
	 * {@link ArtifactResolutionClient} failed to resolve the artifact
	 */
	@Override
	public void decode() throws MessageDecodingException {
		// setHttpServletRequest must be called first. Otherwise this throws IllegalStateException
		// rather than MessageDecodingException.
		final byte[] artifact = decodeArtifact();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Received SAML artifact [{}] on request URI [{}]",
					DatatypeConverter.printBase64Binary(artifact),
					request.getRequestURI());
		}

		try {
			// Every resolution gets a fresh request ID.
			String requestId = SAMLUtils.generateRequestId();
			ArtifactResolveInput artifactResolveInput = new ArtifactResolveInput(requestId, artifact);
			ArtifactResolve artifactResolve = artifactResolutionClient.createArtifactResolve(artifactResolveInput);
			// The resolved message is kept in a field and replaced on each decode. It stays null
			// until a decode succeeds.
			message = artifactResolutionClient.resolve(artifactResolve);
		} catch (SAMLException e) {
			throw new MessageDecodingException("Error resolving artifact: "+DatatypeConverter.printBase64Binary(artifact), e);
		}
	}

	@Override
	public MessageContext<SAMLObject> getMessageContext() {
		assertRequestSet();
		// A new context is built on each call. RelayState is read from the current request and is
		// null if absent.
		MessageContext<SAMLObject> context = new MessageContext<>();
		context.setMessage(message);
		String relayState = request.getParameter(RELAY_STATE);
		SAMLBindingContext bindingContext = new SAMLBindingContext();
		bindingContext.setRelayState(relayState);
		bindingContext.setBindingUri(SAMLConstants.SAML2_ARTIFACT_BINDING_URI);
		// The message arrives by reference through the artifact, so there is no signature on the
		// binding itself.
		bindingContext.setHasBindingSignature(false);
		context.addSubcontext(bindingContext);
		return context;
	}

	protected void assertRequestSet() {
		if (request == null) {
			throw new IllegalStateException("HttpServletRequest not set");
		}
	}
	
	protected byte[] decodeArtifact() throws MessageDecodingException {
		assertRequestSet();
		String artifactBase64 = request.getParameter(SAML_ART);
		if (artifactBase64 == null) {
			throw new MessageDecodingException("Missing "+SAML_ART+" parameter in the HTTP request");
		}
		
		if (!SAML_ART_PATTERN.matcher(artifactBase64).matches()) {
			throw new MessageDecodingException("Invalid "+SAML_ART+" parameter in the HTTP request");
		}
		byte[] artifact = DatatypeConverter.parseBase64Binary(artifactBase64);
		if (artifact.length != SAML_ART_LENGTH) {
			throw new MessageDecodingException("Invalid "+SAML_ART+" parameter in the HTTP request");
		}
		return artifact;
	}

	/**
	 * The lifecycle methods are no-ops, so the instance is always usable and can be reused by
	 * setting another request, but only on one thread at a time.
	 */
	public boolean isInitialized() {
		return true;
	}
	
	@Override
	public void initialize() {}

	public boolean isDestroyed() {
		return false;
	}

	public void destroy() {}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	@Override
	public void setHttpServletRequest(HttpServletRequest request) {
		this.request = request;
	}

	public ArtifactResolutionClient getArtifactResolutionClient() {
		return artifactResolutionClient;
	}

}
