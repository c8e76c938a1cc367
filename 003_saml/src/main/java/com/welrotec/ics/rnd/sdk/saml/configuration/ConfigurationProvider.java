package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * This interface provides access to the configuration required by the SP module.
 * 
 * <p>
 * Note that the {@link #getClientConfiguration()} method may be invoked a number of times during the object lifecycle and
 * implementations may choose to return different instance of {@link ClientConfiguration} each time this method is
 * invoked. However an implementation is required to return the same instance if the configuration is guaranteed not
 * to change since the last call to this method or not to change anytime in the future.
 * </p>
 * 
 */
public interface ConfigurationProvider {

	/**
	 * Returns the SP configuration.
	 * 
	 * @return the {@link ClientConfiguration} of the SP module
	 */
	ClientConfiguration getClientConfiguration();

}
