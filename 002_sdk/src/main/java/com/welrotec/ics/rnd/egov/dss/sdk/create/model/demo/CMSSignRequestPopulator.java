/*
 * Requests CMS signatures (signature type urn:ietf:rfc:3369) through the base populator alone,
 * without the AdES attribute elements that the CAdES populator builds.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.BaseSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

public class CMSSignRequestPopulator extends BaseSignRequestPopulator {

	public CMSSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, boolean includeEContent) {
		super(oasisDSSProfile, documentHelper, includeEContent);
		setSignatureType("urn:ietf:rfc:3369");
	}
}
