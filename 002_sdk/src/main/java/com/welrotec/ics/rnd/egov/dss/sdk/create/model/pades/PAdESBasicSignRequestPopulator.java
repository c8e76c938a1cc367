package com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

/**
 * Specialized populator for PAdES Basic
 * @see PAdESSignRequestPopulator
 */
public class PAdESBasicSignRequestPopulator extends PAdESSignRequestPopulator {

	/**
	 * Sets the signature type for sign request.
	 *
	 * @param oasisDSSProfile - OASIS DSS profile
	 * @param documentHelper - document helper
	 * @param visibleSignature - visible signature parameters
	 */
	public PAdESBasicSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, VisibleSignature visibleSignature) {
		// ETSI TS 102 778 is the PAdES specification. Its URN is passed on as the signature type,
		// and the parent forces includeEContent to false.
		super(oasisDSSProfile, documentHelper, "urn:etsi:ts:102:778", visibleSignature);
	}	
}
