/*
 * Carries the subject and requested attributes for an attribute query, keeping attribute names and
 * their values in one insertion-ordered map so the two always agree.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeQueryInput extends BaseInput implements Serializable{

	private NameID subject;
	
	private Map<String, List<String>> attributeValues = new LinkedHashMap<String, List<String>>();

	public AttributeQueryInput(String requestId) {
		super(requestId);
	}

	public NameID getSubject() {
		return subject;
	}

	public void setSubject(NameID subject) {
		this.subject = subject;
	}

	/**
	 * Replaces every entry and maps each name to an immutable empty list. A repeated name keeps
	 * one key at its first position, so names [a, b, a] yield keys a, b.
	 */
	public void setAttributeNames(Iterable<String> attributeNames){
		attributeValues.clear();
		for(String attributeName : attributeNames){
			List<String> values = Collections.emptyList();
			attributeValues.put(attributeName, values);
		}
	}

	public List<String> getAttributeNames() {
		return new ArrayList<String>(attributeValues.keySet());
	}
	
	public void setAttributeValues(Map<String, List<String>> attributeValues) {
		this.attributeValues.clear();
		this.attributeValues.putAll(attributeValues);
	}
	
	/**
	 * Returns a shallow copy: the map is new, but its value lists are the stored ones.
	 */
	public Map<String, List<String>> getAttributeValues() {
		return new LinkedHashMap<String, List<String>>(attributeValues);
	}
	
}
