/*
 * Extends the XAdES request population with a dss:SignedReferences optional input holding one
 * SignedReference, which carries WhichDocument and RefId. Subclasses override
 * populateSignedReferences and call super first, so the SignedReferences element always comes
 * before their own added inputs.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Populates a sign request with XAdES parts and a dss:SignedReferences optional input
 */
public abstract class XAdESSignRequestPopulatorWithSignedReferences extends AbstractXAdESSignRequestPopulator {

	protected XAdESSignRequestPopulatorWithSignedReferences(String oasisDSSProfile, DocumentHelper documentHelper, String whichDocument,
			String refId) {
		super(oasisDSSProfile, documentHelper, whichDocument, refId);		
	}

	/**
	 * Appends under the existing dss:OptionalInputs element located by XPath, then normalizes the
	 * document.
	 */
	protected void populateSignedReferences(Document document) {
		Element signedReferencesElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:SignedReferences");
		Element signedReferenceElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:SignedReference");
		signedReferenceElement.setAttribute("WhichDocument", whichDocument);
		signedReferenceElement.setAttribute("RefId", refId);
		signedReferencesElement.appendChild(signedReferenceElement);
		Element optionalInputsElement = documentHelper.findElement(document, "/dss:SignRequest/dss:OptionalInputs");
		optionalInputsElement.appendChild(signedReferencesElement);
		document.normalizeDocument();
	}

	@Override
	public Document populateDocument(Document document) {
		// The base population runs first, so the request tree is filled before the OptionalInputs
		// lookup.
		Document doc = super.populateDocument(document);
		populateSignedReferences(doc);
		return doc;
	}
}
