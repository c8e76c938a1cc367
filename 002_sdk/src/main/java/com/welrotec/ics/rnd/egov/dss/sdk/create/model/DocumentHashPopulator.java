/*
 * Adds a document to a SignRequest by its digest rather than its content. Callers set
 * hashAlgorithmURI and base64HashValue first. populateDocument then builds a dss:DocumentHash that
 * holds an XML-DSig DigestMethod, whose Algorithm attribute comes from hashAlgorithmURI, and a
 * DigestValue, whose text comes from base64HashValue. It appends this under
 * /dss:SignRequest/dss:InputDocuments, found via the DocumentHelper, changing the given Document
 * in place.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocumentHashPopulator implements DocumentPopulator, SignRequestPopulator {


	protected String hashAlgorithmURI;
	protected String base64HashValue;
	protected DocumentHelper documentHelper;

	public DocumentHashPopulator(DocumentHelper documentHelper) {
		this.documentHelper = documentHelper;
	}

	@Override
	public Document populateDocument(Document document) {

		// Create document hash
		Element documentElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:DocumentHash");
		Element digestMethod = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestMethod");
		digestMethod.setAttribute("Algorithm", hashAlgorithmURI);
		Element digestValue = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:DigestValue");
		digestValue.setTextContent(base64HashValue);


		// The children are appended in this order, so DigestMethod always comes before DigestValue
		// in the output.
		documentElement.appendChild(digestMethod);
		documentElement.appendChild(digestValue);
		// Append to inputDocuments
		Element inputDocuments = documentHelper.findElement(document, "/dss:SignRequest/dss:InputDocuments");

		// Each call appends a separate DocumentHash, so repeated calls add duplicate entries.
		inputDocuments.appendChild(documentElement);

		return document;
	}
	
	public void setHashAlgorithmURI(String hashAlgorithmURI) {
		this.hashAlgorithmURI = hashAlgorithmURI;
	}
	
	public void setBase64HashValue(String base64HashValue) {
		this.base64HashValue = base64HashValue;
	}
	
}
