package com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

/**
 * Specialized populator for PAdES Baseline
 * @see PAdESSignRequestPopulator
 */
public class PAdESBaselineSignRequestPopulator extends PAdESSignRequestPopulator {

	/**
	 * Sets the signature type for sign request.
	 *
	 * @param oasisDSSProfile - OASIS DSS profile
	 * @param documentHelper - document helper
	 * @param visibleSignature - visible signature parameters
	 */
	public PAdESBaselineSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, VisibleSignature visibleSignature) {
		// ETSI TS 103 172 is the PAdES Baseline profile. This URN becomes the signature type
		// through the parent constructor.
		super(oasisDSSProfile, documentHelper, "urn:etsi:ts:103:172", visibleSignature);
	}	
}
