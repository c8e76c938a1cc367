/*
 * Chooses a SAML message decoder for an incoming HTTP request. A GET or POST request carrying a
 * SAMLart parameter gets artifact decoding. Any other GET gets redirect-deflate decoding and any
 * other POST gets form POST decoding. Artifact decoding needs the ArtifactResolutionClient given
 * to the constructor; with the no-argument constructor it stays null and artifact requests fail
 * with BindingException. Each call returns a new decoder instance.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.ArtifactResolutionClient;
import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import javax.servlet.http.HttpServletRequest;

import org.opensaml.messaging.decoder.servlet.HttpServletRequestMessageDecoder;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.binding.decoding.impl.HTTPPostDecoder;
import org.opensaml.saml.saml2.binding.decoding.impl.HTTPRedirectDeflateDecoder;

public class DefaultBindingDecoderProvider implements BindingDecoderProvider {

	/**
	 * HTTP method names are compared case-insensitively, so "get" and "GET" are treated the same.
	 */
	protected static final String GET_METHOD = "GET";
	protected static final String POST_METHOD = "POST";

	private final ArtifactResolutionClient artifactResolutionClient;

	public DefaultBindingDecoderProvider() {
		this.artifactResolutionClient = null;
	}

	public DefaultBindingDecoderProvider(ArtifactResolutionClient artifactResolutionClient) {
		this.artifactResolutionClient = artifactResolutionClient;
	}

	@Override
	public HttpServletRequestMessageDecoder<SAMLObject> get(HttpServletRequest httpRequest) throws BindingException {

		// Check supported HTTP methods
		String method = httpRequest.getMethod();

		// The artifact check comes first, so a GET or POST with SAMLart takes the artifact path
		// even if SAMLRequest or SAMLResponse is also present.
		if ((GET_METHOD.equalsIgnoreCase(method) || POST_METHOD.equalsIgnoreCase(method)) && requestContainsArtifact(httpRequest)) {

			if (artifactResolutionClient == null) {
				throw new BindingException("HTTP artifact binding is unsupported "
						+ "because no ArtifactResolutionClient has been provided");
			}

			return new HttpArtifactDecoder(artifactResolutionClient);

		} else if (GET_METHOD.equalsIgnoreCase(method)) {
			// Raw casts adapt the OpenSAML decoders to the SAMLObject-typed return value.
			return (HttpServletRequestMessageDecoder) new HTTPRedirectDeflateDecoder();
		} else if (POST_METHOD.equalsIgnoreCase(method)) {
			return (HttpServletRequestMessageDecoder) new HTTPPostDecoder();
		}

		// Reached for any other method, such as PUT, or a null method, which appears as "null" in
		// the message.
		throw new BindingException("No message decoder available for the " + method + " HTTP method");
	}

	/**
	 * Only presence is checked, so an empty SAMLart value still selects artifact decoding.
	 */
	protected boolean requestContainsArtifact(HttpServletRequest httpRequest) {
		return httpRequest.getParameter("SAMLart") != null;
	}

	public ArtifactResolutionClient getArtifactResolutionClient() {
		return artifactResolutionClient;
	}
}
