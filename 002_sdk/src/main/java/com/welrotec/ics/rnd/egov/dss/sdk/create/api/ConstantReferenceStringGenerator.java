/*
 * Implements ReferenceStringGenerator with ids held in fields. Every request built with it reuses
 * the same document, reference and object ids until a setter changes them.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

/**
 * Returns the same configured ids on every call.
 */
public class ConstantReferenceStringGenerator implements ReferenceStringGenerator {

	/**
	 * The defaults begin with a letter, so they are valid XML NCNames as they stand.
	 */
	protected String documentId = "document1";
	protected String referenceId = "reference1";
	protected String objId = "objId1";
	
	@Override
	public String generateDocumentId() {
		return documentId;
	}

	@Override
	public String generateReferenceId() {
		return referenceId;
	}

	@Override
	public String generateObjId() {
		return objId;
	}

	/**
	 * The new value is returned from the next call on. No check is made, so the caller must pass a
	 * legal NCName.
	 */
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public void setObjId(String objId) {
		this.objId = objId;
	}

}
