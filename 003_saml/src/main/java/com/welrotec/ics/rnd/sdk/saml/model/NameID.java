/*
 * Immutable SAML name identifier: a value with an optional format, name qualifier and SP-provided
 * id, all fixed at construction.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;

/**
 * There is no equals override, so two NameIDs with the same parts compare unequal unless they are
 * the same object.
 */
public class NameID implements Serializable{


	private final String value;

	private final String format;

	private final String nameQualifier;

	private final String spProvidedID;


	/**
	 * The shorter constructors delegate to the full one and leave the omitted parts null. No value
	 * is validated.
	 */
	public NameID(String value) {
		this(value, null, null, null);
	}

	public NameID(String value, String format) {
		this(value, format, null, null);
	}

	public NameID(String value, String format, String nameQualifier, String spProvidedID) {
		this.value = value;
		this.format = format;
		this.nameQualifier = nameQualifier;
		this.spProvidedID = spProvidedID;
	}

	public String getValue() {
		return value;
	}

	public String getFormat() {
		return format;
	}

	public String getNameQualifier() {
		return nameQualifier;
	}

	public String getSpProvidedID() {
		return spProvidedID;
	}


}
