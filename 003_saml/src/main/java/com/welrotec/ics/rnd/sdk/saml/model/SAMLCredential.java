/*
 * Result of a SAML login: the subject's name id, session index, attributes, issuing IdP entity id
 * and authentication method, all fixed once the object is built.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SAMLCredential implements Serializable{


	private final NameID nameID;


	private final String sessionIndex;


	/**
	 * The map is stored as the reference passed in. getAttributes wraps it in a read-only view, so
	 * the inner lists and any later changes the caller makes to its map still show through. A null
	 * map throws NullPointerException there.
	 */
	private final Map<String,List<String>> attributes;


	private final String idpEntityID;
	
	private final AuthenticationMethod authenticationMethod;


	public SAMLCredential(NameID nameID, String sessionIndex, Map<String,List<String>> attributes, String idpEntityID, AuthenticationMethod authenticationMethod) {
		super();
		this.nameID = nameID;
		this.sessionIndex = sessionIndex;
		this.attributes = attributes;
		this.idpEntityID = idpEntityID;
		this.authenticationMethod = authenticationMethod;
	}

	public String getSessionIndex() {
		return sessionIndex;
	}


	public Map<String,List<String>> getAttributes() {
		return Collections.unmodifiableMap(attributes);
	}

	public NameID getNameID() {
		return nameID;
	}

	public String getIdpEntityID() {
		return idpEntityID;
	}


	public AuthenticationMethod getAuthenticationMethod() {
		return authenticationMethod;
	}


}
