package com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Populates a sign request for an enveloped XAdES signature
 */
public class XAdESEnvelopedSignRequestPopulator extends XAdESSignRequestPopulatorWithSignedReferences {
	protected String xPathSignatureLocation;
	protected boolean useXPathAfter = true;

	/**
	 * @param whichDocument The document which will be signed
	 * @param xPathSignatureLocation The location where the signature will be placed
	 * @param useXPathAfter true if xPathSignatureLocation should be used with XPathAfter, XPathFirstChildOf otherwise
	 */
	public XAdESEnvelopedSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, String whichDocument,
			String refId, String xPathSignatureLocation, boolean useXPathAfter) {
		super(oasisDSSProfile, documentHelper, whichDocument, refId);
		this.xPathSignatureLocation = xPathSignatureLocation;
		this.useXPathAfter = useXPathAfter;
	}
	
	@Override
	protected void populateSignedReferences(Document document) {
		// The parent runs first, so dss:SignedReferences comes before dss:SignaturePlacement
		// inside dss:OptionalInputs.
		super.populateSignedReferences(document);

		Element signaturePlacementElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:SignaturePlacement");
		Element xPathElement;
		// true places the signature after the node selected by the XPath. false places it as that
		// node's first child. The constructor always sets this flag, so the field default never
		// applies.
		if(useXPathAfter){
			xPathElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:XPathAfter");
		}else{
			xPathElement = document.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema", "dss:XPathFirstChildOf");
		}
		
		// dss:OptionalInputs must already exist in the request.
		Element optionalInputsElement = documentHelper.findElement(document, "/dss:SignRequest/dss:OptionalInputs");
		
		xPathElement.setTextContent(xPathSignatureLocation);
		// This is the same document as the signed reference, so the signature is placed inside the
		// document it signs.
		signaturePlacementElement.setAttribute("WhichDocument", whichDocument);
		signaturePlacementElement.setAttribute("CreateEnvelopedSignature", "true");
		signaturePlacementElement.appendChild(xPathElement);
		optionalInputsElement.appendChild(signaturePlacementElement);
		document.normalizeDocument();

	}
}
