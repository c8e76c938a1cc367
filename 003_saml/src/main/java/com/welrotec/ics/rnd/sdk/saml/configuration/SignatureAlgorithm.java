/*
 * Maps each supported XML Signature algorithm to its identifying URI: RSA and ECDSA, each with
 * SHA-1, SHA-256, SHA-384 or SHA-512.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

public enum SignatureAlgorithm {
	SHA1_WITH_RSA("http://www.w3.org/2000/09/xmldsig#rsa-sha1"),
	SHA256_WITH_RSA("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"),
	SHA384_WITH_RSA("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"),
	SHA512_WITH_RSA("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"),
	
	SHA1_WITH_ECDSA("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"),
	SHA256_WITH_ECDSA("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"),
	SHA384_WITH_ECDSA("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"),
	SHA512_WITH_ECDSA("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
	
	/**
	 * The algorithm URI as used in XML Signature; getUri returns it unchanged.
	 */
	private final String uri;
	
	SignatureAlgorithm(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

}
