package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

/**
 * Populates a sign request for a detached XAdES signature
 */
public class XAdESDetachedSignRequestPopulator extends XAdESSignRequestPopulatorWithSignedReferences {

	/**
	 * @param whichDocument The document which will be signed
	 */
	public XAdESDetachedSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, String whichDocument,
			String refId) {
		// Only dss:SignedReferences is added. Unlike the enveloped and enveloping variants, there
		// is no placement or included object.
		super(oasisDSSProfile, documentHelper, whichDocument, refId);
	}
}
