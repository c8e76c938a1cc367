/*
 * Holds the fixed strings used when building or reading the AdES part of a DSS sign request. These
 * are XML element and attribute local names, the profile namespace URI with its prefix, URNs
 * naming signed properties, and URNs naming signature forms. The class has only public static
 * final String fields and no methods, so callers read the values directly. Nothing here binds a
 * local name to a namespace; pairing each name with NAMESPACE_URI_ADES or a prefix is left to the
 * code that uses them.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

public class ConstantsAdES {

	/**
	 * Element local names, stored without any prefix.
	 */
	public static final String ELEMENT_NAME_SIGNATURE_FORM = "SignatureForm";
	public static final String ELEMENT_NAME_REQUESTED_DOCS_FORMAT = "RequestedDocsFormat";
	public static final String ELEMENT_NAME_DOC_FORMAT = "DocFormat";
	public static final String ELEMENT_NAME_BINARY_VALUE = "BinaryValue";
	public static final String ELEMENT_NAME_REQUESTED_SIGNER_ROLE = "RequestedSignerRole";
	public static final String ELEMENT_NAME_REQUESTED_SIGNATURE_PRODUCTION_PLACE = "RequestedSignatureProductionPlace";
	public static final String ELEMENT_NAME_REQUESTED_COMMITMENT = "RequestedCommitment";
	public static final String ELEMENT_NAME_SIGNED_REFERENCES = "SignedReferences";
	public static final String ELEMENT_NAME_SIGNED_REFERENCE = "SignedReference";
	public static final String ELEMENT_NAME_SIGNATURE_PLACEMENT = "SignaturePlacement";
	public static final String ELEMENT_NAME_XPATH_AFTER = "XPathAfter";
	/**
	 * The constant name drops the trailing "Of" that its value carries, so a search by constant
	 * name will not match the value text.
	 */
	public static final String ELEMENT_NAME_XPATH_FIRST_CHILD = "XPathFirstChildOf";
	public static final String ELEMENT_NAME_INCLUDE_OBJECT = "IncludeObject";

	/**
	 * Attribute local names; XML names are case sensitive, so these values must be used exactly as
	 * spelled.
	 */
	public static final String ATTRIBUTE_NAME_WHICH_DOCUMENT = "WhichDocument";
	public static final String ATTRIBUTE_NAME_REF_ID = "RefId";
	public static final String ATTRIBUTE_NAME_CREATE_ENVELOPED_SIGNATURE = "CreateEnvelopedSignature";
	public static final String ATTRIBUTE_NAME_OBJECT_REFERENCE = "ObjectReference";
	public static final String ATTRIBUTE_NAME_OBJ_ID = "ObjId";
    /**
     * Unlike the attribute names above, these two values begin with a lowercase letter.
     */
    public static final String ATTRIBUTE_NAME_HAS_OBJECT_TAGS_AND_ATTRIBUTES_SET = "hasObjectTagsAndAttributesSet";
    public static final String ATTRIBUTE_NAME_CREATE_REFERENCE = "createReference";


	/**
	 * The trailing '#' is part of the URI, so an exact string comparison against a namespace read
	 * from a document must include it.
	 */
	public static final String NAMESPACE_URI_ADES = "urn:oasis:names:tc:dss:1.0:profiles:AdES:schema#";
	public static final String PREFIX_NAMESPACE_URI_ADES = "ades";

	/**
	 * Property URNs all share the prefix "urn:oasis:names:tc:dss:1.0:profiles:AdES:" followed by
	 * the property name, for example "...:AdES:SigningTime".
	 */
	public static final String ATTRIBUTE_URN_SIGNING_TIME = "urn:oasis:names:tc:dss:1.0:profiles:AdES:SigningTime";
	public static final String ATTRIBUTE_URN_ALL_DATA_OBJECTS_TIMESTAMP = "urn:oasis:names:tc:dss:1.0:profiles:AdES:AllDataObjectsTimeStamp";

	public static final String ATTRIBUTE_URN_CONTENT_IDENTIFIER = "urn:oasis:names:tc:dss:1.0:profiles:AdES:ContentIdentifier";
	public static final String ATTRIBUTE_URN_DATA_OBJECT_FORMAT = "urn:oasis:names:tc:dss:1.0:profiles:AdES:DataObjectFormat";

	public static final String ATTRIBUTE_URN_SIGNATURE_PRODUCTION_PLACE = "urn:oasis:names:tc:dss:1.0:profiles:AdES:SignatureProductionPlace";
	public static final String ATTRIBUTE_URN_COMMITMENT_TYPE_INDICATION = "urn:oasis:names:tc:dss:1.0:profiles:AdES:CommitmentTypeIndication";
	public static final String ATTRIBUTE_URN_SIGNER_ROLE = "urn:oasis:names:tc:dss:1.0:profiles:AdES:SignerRole";

	/**
	 * Form URNs add a ":forms:" segment before the form name; constant names omit the hyphens the
	 * values keep, so SIGNATURE_FORM_URN_ESXL maps to "ES-X-L".
	 */
	public static final String SIGNATURE_FORM_URN_BES = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:BES";
	public static final String SIGNATURE_FORM_URN_EPES = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:EPES";
	public static final String SIGNATURE_FORM_URN_EST = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-T";

	public static final String SIGNATURE_FORM_URN_ESC = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-C";
	public static final String SIGNATURE_FORM_URN_ESX = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-X";
	public static final String SIGNATURE_FORM_URN_ESXL = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-X-L";
	public static final String SIGNATURE_FORM_URN_ESA = "urn:oasis:names:tc:dss:1.0:profiles:AdES:forms:ES-A";
}
