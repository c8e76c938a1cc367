/*
 * Adds one document, supplied as Base64 text with a MIME type, to an existing SignRequest DOM.
 * Callers set mimeType and documentBase64 first. populateDocument then builds a dss:Document that
 * wraps a dss:Base64Data element and appends it under the InputDocuments element, which it locates
 * through the DocumentHelper. It changes the given Document in place and returns that same object.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentDataPopulator implements DocumentPopulator, SignRequestPopulator {

	protected String mimeType;
	protected String documentBase64;
	protected DocumentHelper documentHelper;

	public DocumentDataPopulator(DocumentHelper documentHelper) {
		this.documentHelper = documentHelper;
	}

	@Override
	public Document populateDocument(Document document) {

		// Create document
		Element documentElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Document");

		// Create data
		Element documentData = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Base64Data");
		documentData.setAttribute("MimeType", mimeType);
		documentData.setTextContent(documentBase64);

		// The new elements are built detached and are attached only once the InputDocuments
		// element has been found.
		documentElement.appendChild(documentData);
		// Append to inputDocuments
		Element inputDocuments = documentHelper.findElement(document, "/dss:SignRequest/dss:InputDocuments");

		// Each call appends another dss:Document, so calling this twice on one request adds two
		// input documents with the same data.
		inputDocuments.appendChild(documentElement);

		return document;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDocumentBase64(String documentBase64) {
		this.documentBase64 = documentBase64;
	}

}
