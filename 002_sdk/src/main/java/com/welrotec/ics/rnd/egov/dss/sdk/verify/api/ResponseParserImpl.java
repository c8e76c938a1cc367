package com.welrotec.ics.rnd.egov.dss.sdk.verify.api;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseParserException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResult;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResultError;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResultSuccess;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.parser.DomDocumentParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation of verifier of dss-core-schema-v1.0-os compliant messages.
 */
public class ResponseParserImpl implements ResponseParser {

	/**
	 * Partial verifiers. 
	 */
	protected List<ResponseVerifier> verifierList;
	
	protected DomDocumentParser domDocumentParser;

	protected DocumentHelper documentHelper;

	
	/**  
	 * Create an instance.
	 * @param documentHelper Helper to use. 
	 */
	public ResponseParserImpl(DocumentHelper documentHelper)
	{
		this.documentHelper = documentHelper;
	}


	/**
	 * Parse the result and verify all details of the response.
	 * {@inheritDoc}
	 */
	@Override
	public DSSResult parseAndGetResult(String dssResponse)
	{
		// The string is encoded as UTF-8, the XML default and the encoding responses declare.
		Document document = domDocumentParser.parse(new ByteArrayInputStream(dssResponse.getBytes(StandardCharsets.UTF_8)));

		// Every verifier runs before any field is read, so a failed check throws and no result is
		// built. A null verifierList fails here.
		for (ResponseVerifier verifier : verifierList)
			verifier.verify(document);
		
		
		Element resultMajorElement = documentHelper.findElement(document, "/dss:SignResponse/dss:Result/dss:ResultMajor");
		Element resultMinorElement = documentHelper.findElement(document, "/dss:SignResponse/dss:Result/dss:ResultMinor");
		Element resultMessageElement = documentHelper.findElement(document, "/dss:SignResponse/dss:Result/dss:ResultMessage");
		
		// Element.getAttribute returns an empty string when RequestID is absent.
		String requestId = document.getDocumentElement().getAttribute("RequestID");
		
		// ResultMajor must be present, because a missing element gives null here. ResultMinor is
		// optional in the schema and is null when absent.
		String resultMajor = resultMajorElement.getTextContent();
		String resultMinor = resultMinorElement != null ? resultMinorElement.getTextContent() : null;
		
		String resultMessage = null;
		String resultMessageLang = null;

		if(resultMessageElement != null)
		{
			// due to XSD :-( ResultMessage is optional
			resultMessage = resultMessageElement.getTextContent();
			// Empty string when the attribute is absent.
			resultMessageLang = resultMessageElement.getAttribute("xml:lang");
		}

		DSSResult result;
		
		// Any other major code gives a DSSResultError that carries no document data.
		if(resultMajor.equals(DSSResult.RESULT_MAJOR_SUCCESS))
		{
			Element signaturePtrElement = documentHelper.findElement(document, "/dss:SignResponse/dss:SignatureObject/dss:SignaturePtr");
			// With a SignaturePtr, the signed XML document is returned. Without one, the
			// Base64Signature content is returned instead.
			if(signaturePtrElement != null)
			{
				String documentId = signaturePtrElement.getAttribute("WhichDocument");
	
				Element documentElement = documentHelper.findElement(document, "/dss:SignResponse/dss:OptionalOutputs/dss:DocumentWithSignature/dss:Document");
				String referenceId = documentElement.getAttribute("ID");
				// The pointer must name the returned document. For example, WhichDocument="d1"
				// with Document ID="d1" passes, while "d2" throws.
				if (!referenceId.equals(documentId))
					throw new ResponseParserException("ID in signature object is different than ID in DocumentWithSignature");			
				
				Element base64XmlElement = documentHelper.findElement(document, "/dss:SignResponse/dss:OptionalOutputs/dss:DocumentWithSignature/dss:Document/dss:Base64XML");
				String documentBase64 = base64XmlElement.getTextContent();

				result = new DSSResultSuccess(requestId, resultMajor, resultMinor, resultMessage, resultMessageLang, Base64.decode(documentBase64));
			}
			else
			{
				Element documentElement = documentHelper.findElement(document, "/dss:SignResponse/dss:SignatureObject/dss:Base64Signature");
				String documentBase64 = documentElement.getTextContent();

				// Here documentData holds the decoded signature, not a document.
				result = new DSSResultSuccess(requestId, resultMajor, resultMinor, resultMessage, resultMessageLang, Base64.decode(documentBase64));
			}
		}
		else
		{
			result = new DSSResultError(requestId, resultMajor, resultMinor, resultMessage, resultMessageLang);
		}
		
		return result;
	}

	/**
	 * Sets list of verifiers.
	 * @param verifierList List of verifiers.
	 */
	public void setVerifierList(List<ResponseVerifier> verifierList)
	{
		// The caller's list is kept without copying, so later changes to it affect parsing.
		this.verifierList = verifierList;
	}

	/**
	 * adds a verifier
	 */
	@Override
	public void addVerifier(ResponseVerifier verifier) {
		// Throws NullPointerException unless setVerifierList ran first. It appends to the list
		// passed there.
		verifierList.add(verifier);
	}

	/**
	 * Sets DOM document parser.
	 * @param domDocumentParser DOM document parser.
	 */
	public void setDomDocumentParser(DomDocumentParser domDocumentParser)
	{
		this.domDocumentParser = domDocumentParser;
	}

	/**
	 * Sets document helper.
	 * @param documentHelper Document helper.
	 */
	public void setDocumentHelper(DocumentHelper documentHelper)
	{
		this.documentHelper = documentHelper;
	}
}
