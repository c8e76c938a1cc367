/*
 * Requests signatures of the demo template-with-data type, with includeEContent always false. It
 * accepts only a PdfAndTemplateDocumentPopulator as the document source.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.BaseSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

public class PdfAndTemplateSignRequestPopulator extends BaseSignRequestPopulator {

	public PdfAndTemplateSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper) {
		super(oasisDSSProfile, documentHelper, false);
		setSignatureType(ConstantsDemo.SIGNATURE_TYPE_PDF_WITH_TEMPLATE);
	}

	/**
	 * Specialized Document Populator for TemplateWithData requests
	 *
	 * @see PdfAndTemplateDocumentPopulator
	 */
	@Override
	public void setDocumentPopulator(DocumentPopulator documentPopulator) {
		// Any other populator type raises RequestBuilderException and keeps the previous
		// populator.
		if (documentPopulator instanceof PdfAndTemplateDocumentPopulator) {
			this.documentPopulator = documentPopulator;
		} else {
			throw new RequestBuilderException("Only pdf document is allowed in PAdES requests");
		}
	}
}
