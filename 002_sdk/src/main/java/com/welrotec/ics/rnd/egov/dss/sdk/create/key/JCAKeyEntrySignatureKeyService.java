package com.welrotec.ics.rnd.egov.dss.sdk.create.key;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * A simplistic implementation of a SignatureKeyService that uses a
 * KeyStore.PrivateKeyEntry as a key store. The entry is provided (or created) by
 * the relying party and passed into an instance of this class, together with the
 * name of the JCA provider to be reported by {@link #getProvider()}.
 * It's not meant for production use: just for examples.
 *
 */
public class JCAKeyEntrySignatureKeyService implements SignatureKeyService {

	private final KeyStore.PrivateKeyEntry privateKeyEntry;

	// simple X509Certificate for rendering and signing
	private final X509Certificate signingCertificate;

	// SecurityProvider to be used by JCA
	private final String provider;

	/**
	 * @param privateKeyEntry
	 *            a loaded and decrypted KeyStore.PrivateKeyEntry loaded
	 *            elsewhere
	 * @param provider
	 *            a "well known" provider as found in
	 *            java.security.Security.getProviders().
	 */
	public JCAKeyEntrySignatureKeyService(KeyStore.PrivateKeyEntry privateKeyEntry, String provider) {
		// The cast requires the entry's certificate to be an X509Certificate. Any other type fails
		// here with ClassCastException, and a null entry fails with NullPointerException, so a bad
		// entry is rejected at construction rather than at signing time.
		this.signingCertificate = (X509Certificate) privateKeyEntry.getCertificate();
		this.privateKeyEntry = privateKeyEntry;
		this.provider = provider;
	}

	@Override
	public PrivateKey getPrivateKey() {
		// Read from the entry on each call. The entry is kept for the life of this object.
		return privateKeyEntry.getPrivateKey();
	}

	@Override
	public String getProvider() {
		return this.provider;
	}

	@Override
	public X509Certificate getSigningCertificate() {
		return signingCertificate;
	}

}
