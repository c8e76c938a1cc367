/*
 * Base for the SAML input objects, holding a mandatory request id and an optional relay state that
 * subclasses set through the super constructors.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;

public class BaseInput implements Serializable{

	private String requestId;

	private String relayState;




	public BaseInput(String requestId) {
		this(requestId, null);
	}

	public BaseInput(String requestId, String relayState) {
		setRequestId(requestId);
		this.relayState = relayState;
	}



	public String getRequestId() {
		return requestId;
	}



	/**
	 * The method is final so the constructor's call to it cannot be overridden. A null id throws
	 * IllegalStateException both at construction and later.
	 */
	public final void setRequestId(String requestId) {
		if (requestId == null) {
			throw new IllegalStateException("requestId cannot be null");
		}
		this.requestId = requestId;
	}


	public String getRelayState() {
		return relayState;
	}

	public void setRelayState(String relayState) {
		this.relayState = relayState;
	}


}
