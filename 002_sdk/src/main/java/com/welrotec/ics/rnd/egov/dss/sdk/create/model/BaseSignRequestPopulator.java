package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the core SignRequest. documentPopulator and claimedIdentityPopulator must both be set
 * before populateDocument runs, or it throws NullPointerException.
 */
public abstract class BaseSignRequestPopulator implements SignRequestPopulator {

	protected boolean includeEContent;

	protected String oasisDSSProfile;
	protected String signatureType;
	protected List<String> signatureMethods;
	protected DocumentPopulator documentPopulator;
	protected ClaimedIdentityPopulator claimedIdentityPopulator;
	protected DocumentHelper documentHelper;

	protected BaseSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper,
									   boolean includeEContent) {

        this.documentHelper = documentHelper;
        this.oasisDSSProfile = oasisDSSProfile;
		// Starts empty. setSignatureMethods replaces the list by reference, so later
		// addSignatureMethod calls modify the caller's list, and a null list fails in the loop
		// below.
		this.signatureMethods = new ArrayList<String>();
		this.includeEContent = includeEContent;
	}

	protected void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}

	public void addSignatureMethod(String method) {
		this.signatureMethods.add(method);
	}

	public void setSignatureMethods(List<String> signatureMethods) {
		this.signatureMethods = signatureMethods;
	}

	public void setDocumentPopulator(DocumentPopulator documentPopulator) {
		this.documentPopulator = documentPopulator;
	}

	public void setClaimedIdentityPopulator(ClaimedIdentityPopulator claimedIdentityPopulator) {
		this.claimedIdentityPopulator = claimedIdentityPopulator;
	}

	@Override
	public Document populateDocument(Document document) {

		// insert the profile attribute into signrequest element
		Element requestElement = document.getDocumentElement();
		// The document must already have a root element. For a document without one,
		// getDocumentElement returns null and this line throws.
		requestElement.setAttribute(Constants.ATTRIBUTE_NAME_PROFILE, oasisDSSProfile);

		// insert the appropriate namespace declarations - none for basic DSS
		document = insertRequiredNamespaces(document);

		/**
		 * insert the inputdocuments and optional inputs elements into the
		 * document these parent elements must exist before additional elements
		 * can be added
		 **/
		document = insertRequiredElements(document);

		// add the claimed identity information
		document = claimedIdentityPopulator.populateDocument(document);

		// find options element, and add all the other elements
		Element optionalInputsElement =
				documentHelper.findElement(document, "/dss:SignRequest/dss:OptionalInputs");

		// add IncludeEContent, if set to true
		if (includeEContent) {
			// The element carries no content; its presence alone turns the option on.
			Element includeEContentElement =
					document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:IncludeEContent");
			optionalInputsElement.appendChild(includeEContentElement);
		}

		Element signatureTypeElement =
			document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:SignatureType");
		// If no subclass called setSignatureType, the value is null and the element is left empty.
		signatureTypeElement.setTextContent(signatureType);

		optionalInputsElement.appendChild(signatureTypeElement);

		// add in algorithms
		Element signatureMethodsElement =
			document.createElementNS(Constants.NAMESPACE_URI_DEMO, "demo:SignatureMethods");

		// With no methods added, an empty SignatureMethods element is still written.
		for (String signatureMethod : signatureMethods) {
			Element signatureMethodElement =
				document.createElementNS(Constants.NAMESPACE_URI_DEMO, "demo:SignatureMethod");
			signatureMethodElement.setTextContent(signatureMethod);

			signatureMethodsElement.appendChild(signatureMethodElement);
		}

		optionalInputsElement.appendChild(signatureMethodsElement);

		// add in the document to be signed, after all optional inputs
		document = documentPopulator.populateDocument(document);

		// do any namespace normalization
		document.normalizeDocument();

		// Children of OptionalInputs appear in this order: ClaimedIdentity, IncludeEContent,
		// SignatureType, SignatureMethods, then anything added by subclasses.
		return document;
	}

	/**
	 * Sets the namespaces required and the prefix needed for the top-level SignRequest/SignResponse
	 * elements, used in this population method.
	 *
	 * @param document - not null, a Document into which namespace attributes will be added
	 * @return - a Document after having namespace attributes added. By default, the passed-in
	 * Document is simply returned.
	 */
	protected Document insertRequiredNamespaces(Document document){
		// Subclasses override this to add declarations. Here the document is returned unchanged.
		return document;
	}

	/**
	 * Inserts the inputdocuments and optional inputs elements into the document these parent
	 * elements must exist before additional elements can be added
	 *
	 * @param document
	 * @return the passed-in Document with the elements added
	 */
	protected Document insertRequiredElements(Document document) {
		Element requestElement = document.getDocumentElement();

		// otherinputs
		Element optionalInputsElement =
			document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:OptionalInputs");
		// Every later lookup of /dss:SignRequest/dss:OptionalInputs depends on this element. It is
		// appended before InputDocuments, so it comes first under the root.
		requestElement.appendChild(optionalInputsElement);

		// inputdocuments
		Element inputDocumentsElement =
			document.createElementNS(Constants.NAMESPACE_OASIS_DSS_CORE, "dss:InputDocuments");
		requestElement.appendChild(inputDocumentsElement);

		return document;
	}
}
