/*
 * Decrypts SAML encrypted assertions with the service provider's key pair. The constructor turns
 * the SpCredential into an X.509 credential once, and each decrypt call builds a new OpenSAML
 * decrypter around it.
 */
package com.welrotec.ics.rnd.sdk.saml.util;

import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.encryption.EncryptedData;
import org.opensaml.xmlsec.encryption.support.Decrypter;
import org.opensaml.xmlsec.encryption.support.DecryptionException;
import org.opensaml.xmlsec.encryption.support.SimpleRetrievalMethodEncryptedKeyResolver;
import org.opensaml.xmlsec.keyinfo.impl.StaticKeyInfoCredentialResolver;

public class AssertionDecrypter {

	private final Credential credential;

	public AssertionDecrypter(SpCredential credential){
		Assert.notNull(credential, "credential must not be null");
		this.credential = new BasicX509Credential(credential.getCertificate(), credential.getPrivateKey());
	}

	public Assertion decrypt(EncryptedAssertion encryptedAssertion) throws DecryptionException{
		StaticKeyInfoCredentialResolver resolver = new StaticKeyInfoCredentialResolver(credential);
		// The static resolver offers only the SP credential for unwrapping the encrypted key. The
		// null argument supplies no resolver for the data key, and the encrypted key is located
		// through the retrieval-method resolver.
		Decrypter decrypter = new Decrypter(null, resolver, new SimpleRetrievalMethodEncryptedKeyResolver());
		decrypter.setRootInNewDocument(true);
		EncryptedData encryptedData = encryptedAssertion.getEncryptedData();
		XMLObject data = decrypter.decryptData(encryptedData);
		// The cast throws ClassCastException if the decrypted content is not an assertion.
		return (Assertion) data;
	}

}
