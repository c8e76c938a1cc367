package com.welrotec.ics.rnd.egov.dss.sdk.create.signature;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;

/**
 * Used for adding XML signature to a document.
 */
public interface RequestSigner {
	/**
	 * Adds XML signature to the document.
	 * 
	 * @param document Document to be signed.
	 * @param privateKey Using private key.
	 * @param certificate Using certificate.
	 * @param providerName Name of the JCA provider that generates the signature with the private key, or null for the default.
	 * @return Signed document.
	 */
	Document sign(Document document, PrivateKey privateKey, X509Certificate certificate, String providerName);
}
