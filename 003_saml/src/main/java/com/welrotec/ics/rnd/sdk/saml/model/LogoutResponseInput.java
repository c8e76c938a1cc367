/*
 * Logout response input that adds an optional in-response-to id and status code, either of which
 * may stay null.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

public class LogoutResponseInput extends BaseInput {


	private String inResponseTo;
	
	private String statusCode;
	
	/**
	 * Only the request id is required here. inResponseTo, statusCode and relayState start as null
	 * and can be set later through the setters.
	 */
	public LogoutResponseInput(String requestId) {
		this(requestId, null, null, null);
	}

	public LogoutResponseInput(String requestId, String inResponseTo, String statusCode, String relayState) {
		super(requestId, relayState);
		this.inResponseTo = inResponseTo;
		this.statusCode = statusCode;
	}


	public String getInResponseTo() {
		return inResponseTo;
	}

	public void setInResponseTo(String inResponseTo) {
		this.inResponseTo = inResponseTo;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	

}
