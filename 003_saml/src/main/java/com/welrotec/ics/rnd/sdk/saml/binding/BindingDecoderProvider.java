package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import javax.servlet.http.HttpServletRequest;

import org.opensaml.messaging.decoder.servlet.HttpServletRequestMessageDecoder;
import org.opensaml.saml.common.SAMLObject;

/**
 * The {@code Binding} Decoder provider is responsible for providing suitable message decoders for HTTP requests.
 */
public interface BindingDecoderProvider {

	/**
	 * Returns a message decoder by analysing the received HTTP request.
	 * 
	 * @param httpRequest the HTTP request
	 * @return a message decoder instance
	 * @throws BindingException if the decoder cannot be determined
	 */
	HttpServletRequestMessageDecoder<SAMLObject> get(HttpServletRequest httpRequest) throws BindingException;
}
