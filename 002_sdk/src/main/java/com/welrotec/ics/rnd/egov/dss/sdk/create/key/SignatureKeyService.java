package com.welrotec.ics.rnd.egov.dss.sdk.create.key;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * An interface for accessing the signing key, its certificate and the JCA
 * provider used to produce signatures.
 *
 */
public interface SignatureKeyService {
	/**
	 * Get the private signature key.
	 *
	 * @return the private key used to sign.
	 */
	public PrivateKey getPrivateKey();

	/**
	 * Returns the JCA provider name that can be used to generate the desired
	 * signature with the {@link #getPrivateKey() PrivateKey}.
	 *
	 * @return the JCA provider name.
	 */
	public String getProvider();

	/**
	 * @return the signing certificate
	 */
	public X509Certificate getSigningCertificate();

}
