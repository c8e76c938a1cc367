package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;
import java.util.List;

/**
 * Input of an AuthnRequest. The same input is handed back to processAuthnResponse, where the
 * validators match the Response against its request id and relay state.
 */
public class AuthnRequestInput extends BaseInput implements Serializable{

	private List<AuthenticationMethod> authenticationMethods;

	private boolean forceAuthn;

	private boolean passive;

	public AuthnRequestInput(String requestId) {
		super(requestId);
	}

	/**
	 * The methods are requested in list order; a null or empty list requests none.
	 */
	public AuthnRequestInput(String requestId, List<AuthenticationMethod> authenticationMethods, String relayState) {
		super(requestId, relayState);
		this.authenticationMethods = authenticationMethods;
	}

	public List<AuthenticationMethod> getAuthenticationMethods() {
		return authenticationMethods;
	}

	public void setAuthenticationMethods(List<AuthenticationMethod> authenticationMethods) {
		this.authenticationMethods = authenticationMethods;
	}

	public boolean isForceAuthn() {
		return forceAuthn;
	}

	public void setForceAuthn(boolean forceAuthn) {
		this.forceAuthn = forceAuthn;
	}

	public boolean isPassive() {
		return passive;
	}

	public void setPassive(boolean passive) {
		this.passive = passive;
	}
}
