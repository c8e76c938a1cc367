package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * Each constant holds the XML Signature digest algorithm URI of its hash, which getUri returns.
 */
public enum DigestMethod {
	SHA1("http://www.w3.org/2000/09/xmldsig#sha1"),
	SHA256("http://www.w3.org/2001/04/xmlenc#sha256"),
	SHA384("http://www.w3.org/2001/04/xmldsig-more#sha384"),
	SHA512("http://www.w3.org/2001/04/xmlenc#sha512");
	
	private final String uri;
	
	DigestMethod(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

}
