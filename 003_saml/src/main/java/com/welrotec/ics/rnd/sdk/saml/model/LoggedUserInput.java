/*
 * Logout request input for a logged-in user, built with an empty request id.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

public class LoggedUserInput extends LogoutRequestInput{

	public LoggedUserInput(NameID nameID, String sessionIndex) {
		super("", nameID, sessionIndex);
	}

}
