/*
 * Builds the XAdES-specific parts of a DSS sign request by turning each AdES attribute URN into an
 * ades request element. createAttributeElement picks a wrapper element for the URN. importNode
 * then parses the attribute's bytes with the DocumentHelper and grafts the parsed root element
 * under that wrapper. The whichDocument and refId values given at construction are shared by every
 * DataObjectFormat element this class builds.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.AdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Populates a sign request with XAdES specific parts
 */
public abstract class AbstractXAdESSignRequestPopulator extends AdESSignRequestPopulator {
	/**
	 * Copied onto the WhichDocument attribute of each DocFormat built for a DataObjectFormat
	 * attribute.
	 */
	protected String whichDocument;
	/**
	 * Used as DocFormat's RefId and, prefixed with "#", as the imported element's ObjectReference.
	 */
	protected String refId;

	public AbstractXAdESSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, String whichDocument, String refId) {
		super(oasisDSSProfile, documentHelper, false);
		this.whichDocument = whichDocument;
		this.refId = refId;
		// The XML Signature identifier from RFC 3275, so requests built here ask for an XML
		// signature.
		setSignatureType("urn:ietf:rfc:3275");
	}

	@Override
	protected Element createAttributeElement(String attributeURN, byte[] data, Document document) {
		if("urn:oasis:names:tc:dss:1.0:profiles:AdES:CommitmentTypeIndication".equals(attributeURN)){
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedCommitment");
			importNode(data, document, el, attributeURN);
			return el;
		}else if("urn:oasis:names:tc:dss:1.0:profiles:AdES:DataObjectFormat".equals(attributeURN)){
			Element requestedDocsFormatElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedDocsFormat");
			Element docFormatElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:DocFormat");
			docFormatElement.setAttribute("WhichDocument", whichDocument);
			docFormatElement.setAttribute("RefId", refId);
			// The cast inside importNode means the attribute bytes must parse to a document with a
			// root element.
			Element importedElement = importNode(data,document,docFormatElement, attributeURN);
			// For example, refId "ref-1" gives ObjectReference "#ref-1" on the imported payload
			// root, not on DocFormat.
			importedElement.setAttribute("ObjectReference", "#"+refId);

			// Only the outer RequestedDocsFormat is returned, with DocFormat nested inside it.
			requestedDocsFormatElement.appendChild(docFormatElement);
			return requestedDocsFormatElement;
		}else if("urn:oasis:names:tc:dss:1.0:profiles:AdES:SignatureProductionPlace".equals(attributeURN)){
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedSignatureProductionPlace");
			importNode(data, document, el, attributeURN);
			return el;
		}else if("urn:oasis:names:tc:dss:1.0:profiles:AdES:SignerRole".equals(attributeURN)){
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedSignerRole");
			importNode(data, document, el, attributeURN);
			return el;
		}else if("urn:oasis:names:tc:dss:1.0:profiles:AdES:SigningTime".equals(attributeURN)){
			return null;
		}else if("urn:oasis:names:tc:dss:1.0:profiles:AdES:AllDataObjectsTimeStamp".equals(attributeURN)){
			return null;
		}else{
			throw new RequestBuilderException("Unexpected attribute: "+attributeURN);
		}
	}

	/**
	 * The payload is parsed as a separate Document, so its root must be imported deeply before it
	 * can be appended to the target document.
	 */
	protected Element importNode(byte[] contentToImport, Document document, Element rootToImport, String attributeURN){
		try {
			Document childDocument = documentHelper.parseXML(contentToImport);
			Node nodeToImport = document.importNode(childDocument.getDocumentElement(), true);
			rootToImport.appendChild(nodeToImport);
			return (Element)nodeToImport;
		} catch (Exception exc) {
			// Parse and import failures are wrapped together with the attribute URN to show which
			// attribute failed.
			throw new RequestBuilderException("Error in import of the attribute:"+attributeURN, exc);
		}
	}
}
