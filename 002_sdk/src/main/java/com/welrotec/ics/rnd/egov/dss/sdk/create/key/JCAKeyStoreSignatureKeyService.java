package com.welrotec.ics.rnd.egov.dss.sdk.create.key;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.KeyStoreException;

import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A simplistic implementation of a SignatureKeyService that uses a
 * KeyStore as a key store. The keystore type, provider name, keystore
 * stream, password and key alias must be provided to the class not through Java
 * system properties, but through being set on this object. It's not meant for
 * production use: just for examples.
 *
 */
public class JCAKeyStoreSignatureKeyService implements SignatureKeyService {

	// The name of the JCA provider that contains both the keystore type and its
	// underlying private key provider.
	protected String providerName = null;
	// e.g. "JKS" or "PKCS12"
	protected String keyStoreName = null;
	// InputStream for the keystore
	protected InputStream keyStoreInputStream = null;
	// password to open the keystore
	protected String keyStorePassword = null;
	// alias of the key that will be used to sign on behalf of the DSS Service
	// Provider.
	protected String signingKeyAlias = null;

	// Loaded from the InputStream
	protected KeyStore keyStore = null;

	/**
	 * Leaves every field null. All setters and then init() must be called before any getter.
	 * Otherwise the getters fail on the null keyStore, and that failure is wrapped in a
	 * KeyStoreException.
	 */
	public JCAKeyStoreSignatureKeyService() {

	}

	/**
	 * Convenience method to both set the parameters and call this object's
	 * {@link #init() init} method.
	 *
	 * @param providerName
	 *            The name of the JCA provider that contains both the keystore
	 *            type and its underlying private key provider.
	 * @param keyStoreName
	 *            e.g. "JKS" or "PKCS12"
	 * @param keyStoreInputStream
	 *            InputStream for the keystore
	 * @param keyStorePassword
	 *            password to open the keystore
	 * @param signingKeyAlias
	 *            alias of the key that will be used to sign on behalf of the
	 *            DSS Service Provider.
	 */
	public JCAKeyStoreSignatureKeyService(String providerName, String keyStoreName, InputStream keyStoreInputStream, String keyStorePassword, String signingKeyAlias) {
		this.providerName = providerName;
		this.keyStoreName = keyStoreName;
		this.keyStoreInputStream = keyStoreInputStream;
		this.keyStorePassword = keyStorePassword;
		this.signingKeyAlias = signingKeyAlias;
		// init() runs last so that every field is set before the keystore is loaded.
		init();
	}

	/**
	 * Loads the keystore from its stream and fetches the key, all before the
	 * first key is requested.
	 */
	public void init() {

		try {
			// Both the store type and the provider must be registered. An unknown name throws, and
			// the exception is wrapped below.
			keyStore = KeyStore.getInstance(keyStoreName, providerName);
			// The same password opens the store here and the key entry in getPrivateKey(). A null
			// password throws NullPointerException, which is wrapped like any other failure.
			keyStore.load(keyStoreInputStream, keyStorePassword.toCharArray());
			getPrivateKey(); // for side-effect of simply getting the key now,
								// and exploding if there are key-related
								// problems
		} catch (Exception exc) {
			// Any failure, including the KeyStoreException from getPrivateKey(), reaches the
			// caller as the cause of a new KeyStoreException.
			throw new KeyStoreException(exc);
		}
	}

	@Override
	public PrivateKey getPrivateKey() {
		try {
            // Checked first so that a missing alias gives a message naming it, instead of the null
            // that getKey returns.
            if (! keyStore.containsAlias(signingKeyAlias)) {
                throw new KeyStoreException("Keystore does not contain key with alias: " + signingKeyAlias);
            }
            Key key = keyStore.getKey(signingKeyAlias, keyStorePassword.toCharArray());
            // instanceof is also false for null, so a missing key and a non-private (for example
            // secret) key are both rejected here.
            if (! (key instanceof PrivateKey)) {
                throw new KeyStoreException("Key stored under alias: " + signingKeyAlias + " is not a PrivateKey");
            }
            return (PrivateKey) key;
		} catch (Exception exc) {
			// The KeyStoreExceptions thrown above are caught here as well, so callers see them as
			// the cause of an outer KeyStoreException.
			throw new KeyStoreException(exc);
		}
	}

	@Override
	public String getProvider() {
		return providerName;
	}

	@Override
	public X509Certificate getSigningCertificate() {
		try {
            // Same alias check as getPrivateKey(), so a missing entry is reported by name.
            if (! keyStore.containsAlias(signingKeyAlias)) {
                throw new KeyStoreException("Keystore does not contain certificate with alias: " + signingKeyAlias);
            }
            Certificate certificate = keyStore.getCertificate(signingKeyAlias);
            // Also rejects a null certificate, because instanceof is false for null.
            if (! (certificate instanceof X509Certificate)) {
                throw new KeyStoreException("Certificate stored under alias: " + signingKeyAlias + " is not an X509Certificate");
            }
            return (X509Certificate) certificate;
		} catch (Exception exc) {
			throw new KeyStoreException(exc);
		}
	}

	/**
	 * Setters do not reload anything. Alias and password are read on every getter call, but
	 * provider, type and stream take effect only after init() runs again.
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	public void setKeyStoreName(String keyStoreName) {
		this.keyStoreName = keyStoreName;
	}

	public void setKeyStoreInputStream(InputStream keyStoreInputStream) {
		this.keyStoreInputStream = keyStoreInputStream;
	}

	public void setKeyStorePassword(String keyStorePassword) {
		this.keyStorePassword = keyStorePassword;
	}

	public void setSigningKeyAlias(String signingKeyAlias) {
		this.signingKeyAlias = signingKeyAlias;
	}

}
