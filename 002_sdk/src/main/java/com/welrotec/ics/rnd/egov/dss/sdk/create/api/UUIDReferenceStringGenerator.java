package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

import java.util.UUID;

/**
 * Generates random UUID based Strings.
 */
public class UUIDReferenceStringGenerator implements ReferenceStringGenerator {

	@Override
	public String generateDocumentId() {
		return generateUUID();
	}

	@Override
	public String generateReferenceId() {
		return generateUUID();
	}

	@Override
	public String generateObjId() {
		return generateUUID();
	}

	/**
	 * Generates a UUID String. A UUID may start with a digit, which is not allowed for an XML NCName, therefore an
	 * "_" is prefixed.
	 * 
	 * @return the UUID prefixed with an underscore (_).
	 */
	protected String generateUUID() {
		// The result is 37 characters: the underscore followed by the 36-character UUID form of 32
		// hex digits and 4 hyphens.
		return "_" + UUID.randomUUID().toString();
	}

}
