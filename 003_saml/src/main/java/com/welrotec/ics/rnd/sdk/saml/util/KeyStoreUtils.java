/*
 * Loads a private key entry from a key store stream of a given type, either the first private key
 * found or the one named by an alias. Both paths read the store through loadKeyStore and use the
 * same password for the store and the key.
 */
package com.welrotec.ics.rnd.sdk.saml.util;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Enumeration;

public class KeyStoreUtils {

	public static final String  PKCS12="PKCS12";
	public static final String  BKS="BKS";
	public static final String  JKS="JKS";

	private KeyStoreUtils() {

	}

	public static KeyStore.PrivateKeyEntry loadKeyFromKeyStore(InputStream inputStream, String password, String keyStoreType)
			throws GeneralSecurityException, IOException {
		KeyStore keyStore = loadKeyStore(inputStream, password, keyStoreType);
		KeyStore.PrivateKeyEntry privateKeyEntry = null;

		KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());

		Enumeration<String> aliases = keyStore.aliases();
		// Aliases are visited in the store's enumeration order. Entries that are not keys, and key
		// entries that are not private keys such as secret keys, are skipped, and the first
		// private key found is returned.
		while (aliases.hasMoreElements())
		{
			String alias = aliases.nextElement();
			if (!keyStore.isKeyEntry(alias))
			{
				continue;
			}
			KeyStore.Entry entry = keyStore.getEntry(alias, passwordProtection);

			if (entry instanceof KeyStore.PrivateKeyEntry)
			{
				privateKeyEntry = (KeyStore.PrivateKeyEntry)entry;
				break;
			}
		}

		if (privateKeyEntry == null) {
			throw new IOException("No private key entry found in the key store");
		}

		return privateKeyEntry;
	}
	
	
	public static KeyStore.PrivateKeyEntry loadKeyFromKeyStore(InputStream inputStream, String password, String alias, String keyStoreType)
			throws GeneralSecurityException, IOException {
		KeyStore keyStore = loadKeyStore(inputStream, password, keyStoreType);

		KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
		// Protection is passed only for key entries. Other entries, such as trusted certificates,
		// are read with null and then rejected below. An unknown alias gives a null entry.
		KeyStore.Entry entry = keyStore.getEntry(alias, keyStore.isKeyEntry(alias) ? passwordProtection : null);
		if (entry == null) {
			throw new IOException("No key entry found in the key store for alias: "+alias);
		}
		if (entry instanceof KeyStore.PrivateKeyEntry)
		{
			return (KeyStore.PrivateKeyEntry)entry;
		} else {
			throw new IOException("Entry found is not of the private key entry type");
		}
	

	}

	protected static KeyStore loadKeyStore(InputStream inputStream, String password, String keyStoreType)
			throws GeneralSecurityException, IOException {
		// An unsupported store type throws KeyStoreException, and a null password throws
		// NullPointerException at toCharArray.
		KeyStore keyStore = KeyStore.getInstance(keyStoreType);
		keyStore.load(inputStream, password.toCharArray());
		return keyStore;
	}
}
