/*
 * Produces SAML 2 HTTP-POST encoders that share one VelocityEngine. Each create call returns a new
 * encoder, so encoders are not shared between callers.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import org.apache.velocity.app.VelocityEngine;
import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;
import org.opensaml.saml.saml2.binding.encoding.impl.HTTPPostEncoder;

public class HttpPostEncoderFactory implements EncoderFactory {
	
	/**
	 * Handed unchanged to every encoder this factory creates; it is not checked for null.
	 */
	private final VelocityEngine velocityEngine;

	public HttpPostEncoderFactory(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	@Override
	public BaseSAML2MessageEncoder create() {
		HTTPPostEncoder encoder = new HTTPPostEncoder();
		encoder.setVelocityEngine(velocityEngine);
		return encoder;
	}

	public VelocityEngine getVelocityEngine() {
		return velocityEngine;
	}

}
