package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;

/**
 * The {@code Binding} encoder provider is responsible for providing suitable message encoders according to the
 * supplied bindings.
 */
public interface BindingEncoderProvider {

	/**
	 * Returns a message encoder according to the supplied binding.
	 * 
	 * @param binding the {@code Binding}
	 * @return a message encoder instance
	 * @throws BindingException if the protocol binding is unknown
	 */
	BaseSAML2MessageEncoder get(Binding binding) throws BindingException;
}
