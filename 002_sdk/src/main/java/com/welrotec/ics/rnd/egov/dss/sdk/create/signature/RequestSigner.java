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
	 * @param referenceURI Reference URI  to label the document.
	 * @return Signed document.
	 */
	Document sign(Document document, PrivateKey privateKey, X509Certificate certificate, String referenceURI);
}
