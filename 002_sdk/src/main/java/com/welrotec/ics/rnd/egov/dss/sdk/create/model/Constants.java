/*
 * Holds the fixed strings that the request populators share: MIME types, signature type URNs,
 * namespace URIs and prefixes, local element names, XPath paths and attribute names. The XPath
 * strings use the dss and ds prefixes, so they resolve only against a namespace context that binds
 * those prefixes to the DSS core and XML-DSig URIs defined here. The populators hardcode
 * "/dss:SignRequest/dss:OptionalInputs", which is the same string as XPATH_OPTIONAL_INPUTS.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

/**
 * String constants used when building and reading DSS sign requests and
 * responses.
 *
 */
public class Constants {

	public static final String MIME_TYPE_PDF = "application/pdf";
	public static final String MIME_TYPE_JSON = "application/json";
	public static final String MIME_TYPE_PLAINTEXT = "text/plain";


	/**
	 * These values are written as the text of dss:SignatureType. The IETF URNs name CMS (RFC 3369)
	 * and XML Signature (RFC 3275), and the two ETSI URNs name the PAdES specifications.
	 */
	public static final String SIGNATURE_TYPE_CMS = "urn:ietf:rfc:3369";
	public static final String SIGNATURE_TYPE_XML = "urn:ietf:rfc:3275";
	public static final String SIGNATURE_TYPE_PADES_BASIC = "urn:etsi:ts:102:778";
	public static final String SIGNATURE_TYPE_PADES_BASELINE = "urn:etsi:ts:103:172";
	public static final String SIGNATURE_TYPE_PDF_WITH_TEMPLATE = "urn:com:welrotec:dss:signature-type:template-with-data";

	/**
	 * The populators create every dss: element in this namespace. The two prefixes below are the
	 * ones the XPath strings assume.
	 */
	public static final String NAMESPACE_OASIS_DSS_CORE = "urn:oasis:names:tc:dss:1.0:core:schema";
	public static final String NAMESPACE_XML_DSIG = "http://www.w3.org/2000/09/xmldsig#";
	public static final String PREFIX_NAMESPACE_OASIS_DSS_CORE = "dss";
	public static final String PREFIX_NAMESPACE_XML_DSIG = "ds";

	/**
	 * These are local names without a prefix, for matching by namespace and local name. For
	 * example, "dss:Property" built by AdESSignRequestPopulator is NAMESPACE_OASIS_DSS_CORE plus
	 * ELEMENT_NAME_PROPERTY.
	 */
	public static final String ELEMENT_NAME_PROPERTY = "Property";
	public static final String ELEMENT_NAME_REQUEST = "SignRequest";
	public static final String ELEMENT_NAME_PROPERTIES= "Properties";
	public static final String ELEMENT_NAME_PROPERTY_IDENTIFIER = "Identifier";
	public static final String ELEMENT_NAME_PROPERTY_VALUE = "Value";
	public static final String ELEMENT_NAME_SIGNED_PROPERTIES = "SignedProperties";
	public static final String ELEMENT_NAME_XML_SIGNATURE = "Signature";
	public static final String ELEMENT_NAME_CLAIMED_IDENTITY = "ClaimedIdentity";
	public static final String ELEMENT_NAME_NAME = "Name";
	public static final String ELEMENT_NAME_SUPPORTING_INFO = "SupportingInfo";
	public static final String ELEMENT_NAME_SIGNATURE_TYPE = "SignatureType";
	public static final String ELEMENT_NAME_INCLUDE_ECONTENT = "IncludeEContent";
	public static final String ELEMENT_NAME_OPTIONAL_INPUTS = "OptionalInputs";
	public static final String ELEMENT_NAME_DOCUMENT = "Document";
	public static final String ELEMENT_NAME_INPUT_DOCUMENTS = "InputDocuments";
	public static final String ELEMENT_NAME_DOCUMENT_HASH = "DocumentHash";
	public static final String ELEMENT_NAME_ESCAPED_XML = "EscapedXML";
	public static final String ELEMENT_NAME_DIGEST_METHOD = "DigestMethod";
	public static final String ELEMENT_NAME_DIGEST_VALUE = "DigestValue";
	public static final String ELEMENT_NAME_DOCUMENT_OTHER = "Other";
	public static final String ELEMENT_NAME_BASE64_DATA = "Base64Data";

	/**
	 * All paths are absolute from the root. Request paths start at SignRequest and response paths
	 * start at SignResponse.
	 */
	public static final String XPATH_OPTIONAL_INPUTS = "/dss:SignRequest/dss:OptionalInputs";
	/**
	 * This path matches the nesting that AdESSignRequestPopulator builds: OptionalInputs, then
	 * Properties, then SignedProperties, with each dss:Property under the last.
	 */
	public static final String XPATH_SIGNED_PROPERTIES = "/dss:SignRequest/dss:OptionalInputs/dss:Properties/dss:SignedProperties";
	public static final String XPATH_INPUT_DOCUMENTS = "/dss:SignRequest/dss:InputDocuments";
	/**
	 * The Signature step uses the ds prefix because the element belongs to XML-DSig, not to DSS
	 * core.
	 */
	public static final String XPATH_REQUEST_SIGNATURE = "/dss:SignRequest/dss:OptionalInputs/ds:Signature";
	public static final String XPATH_RESPONSE_SIGNATURE = "/dss:SignResponse/dss:OptionalOutputs/ds:Signature";
	public static final String XPATH_RESULT_MINOR = "/dss:SignResponse/dss:Result/dss:ResultMinor";
	public static final String XPATH_RESULT_MAJOR = "/dss:SignResponse/dss:Result/dss:ResultMajor";
	public static final String XPATH_RESULT_MESSAGE = "/dss:SignResponse/dss:Result/dss:ResultMessage";
	/**
	 * These are two different paths under SignatureObject, one for each child element named.
	 */
	public static final String XPATH_DOCUMENT_DATA_BASE64DATA = "/dss:SignResponse/dss:SignatureObject/dss:Base64Signature";
	public static final String XPATH_DOCUMENT_DATA_SIGNATURE_PTR = "/dss:SignResponse/dss:SignatureObject/dss:SignaturePtr";
	public static final String XPATH_DOCUMENT_WITH_SIGNATURE_DOCUMENT = "/dss:SignResponse/dss:OptionalOutputs/dss:DocumentWithSignature/dss:Document";
	public static final String XPATH_DOCUMENT_WITH_SIGNATURE_DOCUMENT_BASE64XML = "/dss:SignResponse/dss:OptionalOutputs/dss:DocumentWithSignature/dss:Document/dss:Base64XML";

	/**
	 * BasicClaimedIdentityPopulator writes the entity format onto dss:Name. The demo namespace
	 * holds the extension elements SignatureMethods and SignResponseConsumerURL.
	 */
	public static final String NAMESPACE_URI_FORMAT_ENTITY = "urn:oasis:names:tc:SAML:2.0:nameid-format:entity";
	public static final String NAMESPACE_URI_DEMO = "urn:oasis:names:tc:dssx:1.0:profiles:welrotec:demo";


	public static final String ATTRIBUTE_NAME_MIME_TYPE = "MimeType";
	public static final String ATTRIBUTE_NAME_FORMAT = "Format";
	/**
	 * BaseSignRequestPopulator sets Profile on the root request element.
	 */
	public static final String ATTRIBUTE_NAME_PROFILE = "Profile";
	/**
	 * The xml prefix is bound by the XML specification itself, so this attribute needs no
	 * namespace declaration.
	 */
	public static final String ATTRIBUTE_NAME_LANG = "xml:lang";
	public static final String ATTRIBUTE_NAME_IDENTIFIER = "RequestID";
	public static final String ATTRIBUTE_NAME_ID = "ID";
	public static final String ATTRIBUTE_NAME_ALGORITHM = "Algorithm";



}
