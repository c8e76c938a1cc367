/*
 * Produces SAML 2 HTTP-Redirect encoders that deflate the message, using a new encoder per call.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;
import org.opensaml.saml.saml2.binding.encoding.impl.HTTPRedirectDeflateEncoder;

public class HttpRedirectEncoderFactory implements EncoderFactory {

	@Override
	public BaseSAML2MessageEncoder create() {
		return new HTTPRedirectDeflateEncoder();
	}

}
