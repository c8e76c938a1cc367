/*
 * Adds a PDF template and its JSON data to an existing sign request. populateDocument builds a
 * dss:Other element holding demo:TemplateWithData and appends it to
 * /dss:SignRequest/dss:InputDocuments, so that element must already be in the document. The two
 * setters supply the already Base64-encoded contents and should be called before populateDocument.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.SignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PdfAndTemplateDocumentPopulator implements DocumentPopulator, SignRequestPopulator {
	protected DocumentHelper documentHelper;
	/**
	 * Both strings are written into the XML exactly as given; no encoding is done here, so callers
	 * pass Base64 text.
	 */
	protected String templateInBase64;
	protected String templateDataInBase64;

	public PdfAndTemplateDocumentPopulator(DocumentHelper documentHelper) {
		this.documentHelper = documentHelper;
	}	
	
	@Override
	public Document populateDocument(Document document) {
		Element otherElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Other");
		
		Element templateAndDataElement = document.createElementNS(ConstantsDemo.NAMESPACE_URI_DEMO, ConstantsDemo.PREFIX_NAMESPACE_URI_DEMO+":"+ConstantsDemo.ELEMENT_NAME_TEMPLATE_WITH_DATA);
		
		Element dataElement = document.createElementNS(ConstantsDemo.NAMESPACE_URI_DEMO, ConstantsDemo.PREFIX_NAMESPACE_URI_DEMO+":"+ConstantsDemo.ELEMENT_NAME_DATA);
		dataElement.setAttribute("MimeType", "application/json");
		dataElement.setTextContent(templateDataInBase64);
		
		Element templateElement = document.createElementNS(ConstantsDemo.NAMESPACE_URI_DEMO, ConstantsDemo.PREFIX_NAMESPACE_URI_DEMO+":"+ConstantsDemo.ELEMENT_NAME_TEMPLATE);
		templateElement.setAttribute("MimeType", "application/pdf");
		templateElement.setTextContent(templateInBase64);
		
		// Template is appended before Data, so it comes first in TemplateWithData whatever order
		// the elements were created in.
		templateAndDataElement.appendChild(templateElement);
		templateAndDataElement.appendChild(dataElement);
		otherElement.appendChild(templateAndDataElement);

		// dss:Other goes after any children InputDocuments already has.
		Element inputDocumentsElement = documentHelper.findElement(document, "/dss:SignRequest/dss:InputDocuments");
		inputDocumentsElement.appendChild(otherElement);
		
		return document;
	}	

	public void setTemplateDataInBase64(String templateDataInBase64) {
		this.templateDataInBase64 = templateDataInBase64;
	}
	
	public void setTemplateInBase64(String templateInBase64) {
		this.templateInBase64 = templateInBase64;
	}	
}
