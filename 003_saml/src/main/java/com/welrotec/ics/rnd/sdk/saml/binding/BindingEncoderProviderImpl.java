/*
 * Maps each Binding to an EncoderFactory and asks that factory for an encoder on every lookup.
 * Until setFactories is called the map is empty, so every lookup fails.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import java.util.Collections;
import java.util.Map;

import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;

public class BindingEncoderProviderImpl implements BindingEncoderProvider {

	/**
	 * Starts as an immutable empty map, so any binding is reported as unsupported until factories
	 * are injected.
	 */
	private Map<Binding, EncoderFactory> factories = Collections.emptyMap();

	@Override
	public BaseSAML2MessageEncoder get(Binding binding) throws BindingException {

		EncoderFactory factory = factories.get(binding);

		if (factory == null) {
			throw new BindingException("Unsupported protocol binding: " + binding);
		}

		return factory.create();
	}

	public Map<Binding, EncoderFactory> getFactories() {
		return factories;
	}

	/**
	 * Stores the given map reference as is; later changes made by the caller to that map are seen
	 * by get.
	 */
	public void setFactories(Map<Binding, EncoderFactory> factories) {
		this.factories = factories;
	}
}
