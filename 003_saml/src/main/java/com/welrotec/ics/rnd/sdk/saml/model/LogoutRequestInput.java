/*
 * Logout request input that adds a mandatory name id and session index to BaseInput's request id
 * and relay state.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

public class LogoutRequestInput extends BaseInput {



	private NameID nameID;

	private String sessionIndex;

	public LogoutRequestInput(String requestId,
			NameID nameID, String sessionIndex) {
		this(requestId, nameID, sessionIndex, null);
	}



	/**
	 * The super call runs first, so a null requestId fails before nameID or sessionIndex are
	 * checked. The final setters throw IllegalStateException on null.
	 */
	public LogoutRequestInput(String requestId,
			NameID nameID, String sessionIndex,
			String relayState) {
		super(requestId, relayState);
		setNameID(nameID);
		setSessionIndex(sessionIndex);
	}



	public NameID getNameID() {
		return nameID;
	}



	public final void setNameID(NameID nameID) {
		if (nameID == null) {
			throw new IllegalStateException("nameID cannot be null");
		}
		this.nameID = nameID;
	}



	public String getSessionIndex() {
		return sessionIndex;
	}



	public final void setSessionIndex(String sessionIndex) {
		if (sessionIndex == null) {
			throw new IllegalStateException("sessionIndex cannot be null");
		}
		this.sessionIndex = sessionIndex;
	}

	



}
