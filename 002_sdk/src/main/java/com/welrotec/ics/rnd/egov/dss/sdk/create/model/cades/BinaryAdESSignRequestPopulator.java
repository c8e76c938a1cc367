package com.welrotec.ics.rnd.egov.dss.sdk.create.model.cades;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.AdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

 /**
 * Specialized populator for AdES (XAdES, CAdES, PAdES) profile types.
 * Specialized to handle the right format of Base64 encoded content
 */
public class BinaryAdESSignRequestPopulator extends AdESSignRequestPopulator {
	
	/**
	 * Instances come only through subclasses, which set their own signature type after this call.
	 */
	protected BinaryAdESSignRequestPopulator(String oasisDSSProfile, DocumentHelper documentHelper, boolean includeEContent) {
		super(oasisDSSProfile, documentHelper, includeEContent);
	}

	/**
	 * Creates an element for an attribute in the Attributes element.
	 * Base on the attribute URN casts the bytes array to the attribute element.
	 * Attributes:
	 * <ul>
	 * <li>urn:oasis:names:tc:dss:1.0:profiles:AdES:CommitmentTypeIndication</li> - RequestedCommitment with BinaryValue
	 * <li>urn:oasis:names:tc:dss:1.0:profiles:AdES:SignatureProductionPlace</li> - RequestedSignatureProductionPlace with BinaryValue
	 * <li>urn:oasis:names:tc:dss:1.0:profiles:AdES:DataObjectFormat</li> - RequestedDocsFormat with BinaryValue
	 * <li>urn:oasis:names:tc:dss:1.0:profiles:AdES:SignerRole </li> - RequestedSignerRole with BinaryValue
	 * </ul>
	 * @param attributeURN - attribute URN from the list above
	 * @param data - casts the bytes to Base64 encoded binary
	 * @param document
	 * @return attribute element
	 */
	@Override
	protected Element createAttributeElement(String attributeURN, byte[] data, Document document) {
		// Each supported URN maps to one ades element that wraps a single BinaryValue. The match
		// is exact and case-sensitive. Any other URN, including null, reaches the else branch and
		// throws RequestBuilderException.
		if ("urn:oasis:names:tc:dss:1.0:profiles:AdES:CommitmentTypeIndication".equals(attributeURN)) {
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedCommitment");
			el.appendChild(createBinaryValueElement(data, document));
			return el;
		} else if ("urn:oasis:names:tc:dss:1.0:profiles:AdES:DataObjectFormat".equals(attributeURN)) {
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedDocsFormat");
			el.appendChild(createBinaryValueElement(data, document));
			return el;
		} else if ("urn:oasis:names:tc:dss:1.0:profiles:AdES:SignatureProductionPlace".equals(attributeURN)) {
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedSignatureProductionPlace");
			el.appendChild(createBinaryValueElement(data, document));
			return el;
		} else if ("urn:oasis:names:tc:dss:1.0:profiles:AdES:SignerRole".equals(attributeURN)) {
			Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:RequestedSignerRole");
			el.appendChild(createBinaryValueElement(data, document));
			return el;
		} else {
			throw new RequestBuilderException("Unexpected attribute: " + attributeURN);
		}
	}

	/**
	 * Creates the BinaryValue element - Base64 encoded binary
	 * @param data - cast to Base64
	 * @param document
	 * @return BinaryValue element
	 */
	protected Element createBinaryValueElement(byte[] data, Document document) {
		// The payload is standard Base64 text. For example, the bytes 0x01 0x02 0x03 become
		// "AQID".
		Element el = document.createElementNS("urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#", "ades:BinaryValue");
		// Base64 output is pure ASCII, so building the String with the platform default charset
		// gives the same text on every platform.
		el.setTextContent(new String(Base64.encode(data)));
		return el;
	}
}
