package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

/**
 * Generates ids for various objects (Document, Reference, Object) used when building XAdES requests. The generated
 * Strings are used as XML ID values, so they must adhere to the XML Spec restrictions on the String format.<br>
 * 
 * Values for ID attributes must be a legal XML NCName
 * (http://www.w3.org/TR/2008/REC-xml-20081126/#NT-NCName)
 * 
 * To paraphrase:
 * 
 * NCName must start with a letter or underscore(_) and then can be zero or more Letters, digits, hyphen (-), period (.)
 * or underscore (_)
 * 
 * A safe approach is to generate a UUID and prefix it with a valid literal, e.g. an underscore.
 */
public interface ReferenceStringGenerator {

	/**
	 * Returns a String to be used to give an id to the document.
	 * 
	 * @return the id String
	 */
	String generateDocumentId();

	/**
	 * Returns a String to be used to reference the document in the signature.
	 * 
	 * @return the id String
	 */
	String generateReferenceId();

	/**
	 * Returns a String to be used as the object id in an Enveloping Signature.
	 * 
	 * @return the id String
	 */
	String generateObjId();

}
