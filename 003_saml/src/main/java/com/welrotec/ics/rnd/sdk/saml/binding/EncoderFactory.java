/*
 * Supplies SAML 2 message encoders, each configured for one binding.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;

public interface EncoderFactory {
	
	BaseSAML2MessageEncoder create();

}
