package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.VisibleSignature;

import java.util.List;
import java.util.Map;

/**
 * A builder that builds a String in the DSS Request format and signs the request with a key.<br>
 * Implementations let clients describe the signature request without dealing with the XML schemas and mechanisms
 * used to generate the XML for that Request.<br>
 * <br>
 * The XAdES Enveloped Signature takes a String argument that is the XPath expression of where the signature is to be
 * placed.<br>
 */

public interface RequestBuilder {

	/**
	 * Builds a CMS request, using the data as input data. The request is signed as it is constructed.
	 * 
	 * @param requestId the ID string for the request
	 * @param data the document data to sign
	 * @param envelopedData whether the data is to be enveloped in the signature
	 * @return the DSS Request as a String
	 * 
	 * @throws RequestBuilderException in case of an error constructing the request
	 */
	String buildCMSSignRequest(String requestId, byte[] data, boolean envelopedData);

	/**
	 * Builds a CMS request, using the hash of the data as input data. The request is signed as it is constructed.
	 * 
	 * @param requestId the ID string for the request
	 * @param hash the hash input to sign
	 * @param hashAlgorithm the hash algorithm
	 * @return the DSS Request as a String
	 * 
	 * @throws RequestBuilderException in case of an error constructing the request
	 */
	String buildCMSSignRequest(String requestId, byte[] hash, String hashAlgorithm);

	/**
	 * Builds a PDF Request from the supplied template data and template. The request is signed as it is
	 * constructed.
	 * 
	 * @param requestId
	 *            the ID string for the request
	 * @param templateData
	 *            the document data to merge and sign
	 * @param template
	 *            the template data to merge into the document
	 * @return the DSS Request as a String
	 * 
	 * @throws RequestBuilderException
	 *             in case of an error constructing the request
	 */
	String buildPdfWithTemplateSignRequest(String requestId, byte[] templateData, byte[] template);

	/**
	 * Build a CAdES Request and signs it.
	 * 
	 * @param requestId the ID String of the Request
	 * @param data the document data to be signed
	 * @param signedAttributes the MAP of SignedProperties to include in the request
	 * @param signatureForm the overall Signature form to be used
	 * @param envelopedData whether the data is to be enveloped in the signature
	 * @return the Request as a String
	 */
	String buildCAdESSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm, boolean envelopedData);

	/**
	 * Build a CAdES Request from a supplied hash.
	 * 
	 * @param requestId the ID String of the Request
	 * @param hash the hash data to be signed
	 * @param hashAlgorithm the algorithm of the hash
	 * @param signedAttributes the MAP of SignedProperties to include in the request
	 * @param signatureForm the overall Signature form to be used
	 * @return the Request as a String
	 */
	String buildCAdESSignRequest(String requestId, byte[] hash, String hashAlgorithm,
			Map<String, byte[]> signedAttributes, String signatureForm);

	/**
	 * Builds a PAdES PDF Baseline signature request. Includes the ability to add a visible signature.
	 * 
	 * @param requestId
	 *            the ID String of the Request
	 * @param data
	 *            the document data to be signed
	 * @param signedAttributes
	 *            the MAP of SignedProperties to include in the request
	 * @param signatureForm
	 *            the overall Signature form to be used
	 * @param visibleSignature
	 *            optional : the visible signature to add to the document
	 * @return the Request as a String
	 */
	String buildPAdESBaselineSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm, VisibleSignature visibleSignature);

	/**
	 * Builds a PAdES PDF Basic signature request. Includes the ability to add a visible signature.
	 * 
	 * @param requestId
	 *            the ID String of the Request
	 * @param data
	 *            the document data to be signed
	 * @param signedAttributes
	 *            the MAP of SignedProperties to include in the request
	 * @param signatureForm
	 *            the overall Signature form to be used
	 * @param visibleSignature
	 *            optional : the visible signature to add to the document
	 * @return the Request as a String
	 */
	String buildPAdESBasicSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm, VisibleSignature visibleSignature);

	/**
	 * Builds a Request for a XAdES Detached Signature Form and signs that request.
	 * 
	 * @param requestId the ID string of the request
	 * @param data the Document data to be signed
	 * @param signedAttributes the MAP of SignedProperties to include in the request
	 * @param signatureForm the overall SignatureForm of the request
	 * @return the XML of the request as a String
	 */
	String buildXAdESDetachedSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm);

	/**
	 * Builds a Request for a XAdES Enveloped Signature Form and signs that request.
	 * 
	 * @param requestId the ID string of the request
	 * @param data the Document data to be signed
	 * @param signedAttributes the MAP of SignedProperties to include in the request
	 * @param signatureForm the overall SignatureForm of the request
	 * @param xPathSignatureLocation the XPath of the Signature Location
	 * @param useXPathAfter true if the signature is placed after the XPath Location element, else before
	 * @return the Request String
	 */
	String buildXAdESEnvelopedSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm, String xPathSignatureLocation, boolean useXPathAfter);

	/**
	 * Builds a Request for a XAdES Enveloping Signature Form and signs that request.
	 * 
	 * @param requestId the ID string of the request
	 * @param data the Document data to be signed
	 * @param signedAttributes the MAP of SignedProperties to include in the request
	 * @param signatureForm the overall SignatureForm of the request
	 * @return the Request as a String
	 */
	String buildXAdESEnvelopingSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
			String signatureForm);

	/**
	 * Sets the RequestBuilder to use the passed in signatureMethods to construct the requests.
	 * 
	 * @param signatureMethods List of strings representing URI's for the possible signing algorithms for the request
	 */
	void setSignatureMethods(List<String> signatureMethods);

}
