package com.welrotec.ics.rnd.egov.dss.sdk.create.model.cades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

/**
 * Sign Request populator, implements the RFC3369 signature type
 */
public class CAdESSignRequestPopulator extends BinaryAdESSignRequestPopulator {
	
	/**
	 * Sets the signature type for sign request.
	 *
	 * @param oasisDSSProfile - OASIS DSS profile
	 * @param documentHelper - document helper
	 * @param includeEContent - whether to include e-content
	 */
	public CAdESSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, boolean includeEContent) {
		super(oasisDSSProfile, documentHelper, includeEContent);
		// RFC 3369 is the CMS standard, so this URN requests a CMS-based signature. It is the same
		// type the CMS demo populator sends.
		setSignatureType("urn:ietf:rfc:3369");
	}
}
