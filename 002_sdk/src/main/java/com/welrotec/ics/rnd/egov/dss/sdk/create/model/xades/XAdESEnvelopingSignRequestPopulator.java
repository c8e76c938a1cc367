package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Populates a sign request for an enveloping XAdES signature
 */
public class XAdESEnvelopingSignRequestPopulator extends XAdESSignRequestPopulatorWithSignedReferences {
	protected String objId;

	/**
	 * @param whichDocument Used to create dss:SignedReferences and dss:IncludeObject
	 * @param refId Used to create dss:SignedReferences
	 * @param objId Used to create dss:IncludeObject
	 */
	public XAdESEnvelopingSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, String whichDocument, String refId, String objId) {
		super(oasisDSSProfile, documentHelper, whichDocument, refId);
		this.objId = objId;
	}
	
	@Override
	protected void populateSignedReferences(Document document) {
		// The parent runs first, so dss:SignedReferences comes before dss:IncludeObject in
		// dss:OptionalInputs.
		super.populateSignedReferences(document);

		Element includeObjectElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:IncludeObject");
		// WhichDocument matches the signed reference, so the included object holds the same input
		// document that is signed.
		includeObjectElement.setAttribute("ObjId", objId);
		includeObjectElement.setAttribute("WhichDocument", whichDocument);
		includeObjectElement.setAttribute("hasObjectTagsAndAttributesSet", "false");
		includeObjectElement.setAttribute("createReference", "true");
		
		Element optionalInputsElement = documentHelper.findElement(document, "/dss:SignRequest/dss:OptionalInputs");
		optionalInputsElement.appendChild(includeObjectElement);
		
		document.normalizeDocument();
	}
}
