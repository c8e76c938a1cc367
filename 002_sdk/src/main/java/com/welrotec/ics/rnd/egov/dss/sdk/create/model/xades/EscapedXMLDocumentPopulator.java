package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds a plain XML document as escaped XML to the input documents of a sign request
 */
public class EscapedXMLDocumentPopulator implements DocumentPopulator {
	protected String documentId;
	protected String plainXMLDocument;
	protected DocumentHelper documentHelper;

	public EscapedXMLDocumentPopulator(String documentId, String plainXMLDocument, DocumentHelper documentHelper) {
		this.documentId = documentId;
		this.plainXMLDocument = plainXMLDocument;
		this.documentHelper = documentHelper;
	}

	@Override
	public Document populateDocument(Document document){
		//create nodes
		Element documentElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:Document");
		Element escapedXmlElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:EscapedXML");

		//set content
		documentElement.setAttribute("ID", documentId);
		// The plain XML is stored as text; the serializer escapes it, e.g. "<a/>" becomes "&lt;a/&gt;".
		escapedXmlElement.setTextContent(plainXMLDocument);

		//construct hierarchy
		documentElement.appendChild(escapedXmlElement);
		// dss:SignRequest/dss:InputDocuments must already exist. Each call appends one more
		// dss:Document after any that are already there.
		Element inputDocumentsElement = documentHelper.findElement(document, "/dss:SignRequest/dss:InputDocuments");
		inputDocumentsElement.appendChild(documentElement);

		return document;
	}

	/**
	 * The setters let one instance add several documents. A change is used only by later
	 * populateDocument calls.
	 */
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setPlainXMLDocument(String plainXMLDocument) {
		this.plainXMLDocument = plainXMLDocument;
	}
}
