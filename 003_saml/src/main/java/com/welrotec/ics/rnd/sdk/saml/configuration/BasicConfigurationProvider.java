package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * Basic implementation of {@link ConfigurationProvider} that returns configuration provided when creating an instance
 * of this class.
 * 
 */

public class BasicConfigurationProvider implements ConfigurationProvider {

	/**
	 * The same instance is returned on every call, which meets the provider contract for
	 * unchanging configuration. A null is stored as given.
	 */
	private final ClientConfiguration clientConfiguration;

	/**
	 * Creates a new {@link BasicConfigurationProvider} with given {@link ClientConfiguration}.
	 * 
	 * @param clientConfiguration the ClientConfiguration
	 */
	public BasicConfigurationProvider(final ClientConfiguration clientConfiguration) {
		this.clientConfiguration = clientConfiguration;
	}

	/**
	 * Returns configuration provided while creating an instance of this class.
	 * 
	 * @return the ClientConfiguration
	 */
	@Override
	public ClientConfiguration getClientConfiguration() {
		return clientConfiguration;
	}

}
