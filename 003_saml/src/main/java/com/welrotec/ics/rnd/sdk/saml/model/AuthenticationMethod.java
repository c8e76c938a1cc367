/*
 * Wraps an authentication-context class URI as a value object whose equality and hash depend only
 * on that URI, with predefined constants for a set of URIs.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;

public class AuthenticationMethod implements Serializable{

	/**
	 * Constants are ordinary instances, so an instance built elsewhere with the same string, for
	 * example new AuthenticationMethod(PASSWORD.getUri()), equals PASSWORD and has the same hash
	 * code.
	 */
	public static final AuthenticationMethod PASSWORD                               						 = new AuthenticationMethod("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
	public static final AuthenticationMethod EID_CARD                              							 = new AuthenticationMethod("urn:oasis:names:tc:SAML:2.0:ac:classes:SmartcardPKI");
	public static final AuthenticationMethod EID_CARD_OUT_OF_BAND_ASSOCIATED                                 = new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:SmartcardPKIOobAssociated");
	public static final AuthenticationMethod EID_CARD_OUT_OF_BAND_UNASSOCIATED                               = new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:SmartcardPKIOobUnassociated");
	public static final AuthenticationMethod OTP                                    						 = new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:Otp");
	public static final AuthenticationMethod OTP_OUT_OF_BAND												 = new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:OobOtp");
	public static final AuthenticationMethod SMS_OTP												         = new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:SmsOtp");
	public static final AuthenticationMethod MOBILE_ID                                                       = new AuthenticationMethod("urn:oasis:names:tc:SAML:2.0:ac:classes:MobileTwoFactorUnregistered");
	public static final AuthenticationMethod PASSWORD_OTP_DEVICE												= new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:PasswordOtp");
	public static final AuthenticationMethod PASSWORD_OUT_OF_BAND_OTP											= new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:PasswordOobOtp");
	public static final AuthenticationMethod PASSWORD_SMS_OTP												= new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:PasswordSmsOtp");

	/**
	 * These two group URIs are instances like the others, and nothing in this class treats them
	 * differently from the single methods.
	 */
	public static final AuthenticationMethod STRONG												= new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:group:strong");
	public static final AuthenticationMethod ANY													= new AuthenticationMethod("urn:welrotec:names:coesys-egov:SAML:2.0:ac:classes:group:any");


	

	


	private final String uri;

	/**
	 * The URI is not checked, so null is accepted, and equals and hashCode both allow for it.
	 */
	public AuthenticationMethod(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}



	@Override
	public int hashCode() {
		// Returning 0 for a null URI keeps hashCode consistent with equals, where two null-URI
		// instances are equal.
		return (uri == null) ? 0 : uri.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using instanceof rather than getClass lets a subclass instance equal a base instance
		// that has the same URI.
		if (!(obj instanceof AuthenticationMethod))
			return false;
		AuthenticationMethod other = (AuthenticationMethod) obj;
		// This is a null-safe comparison: two null URIs are equal, but a null and a non-null URI
		// are not.
		if (uri == null) {
			if (other.uri != null)
				return false;
		} else if (!uri.equals(other.uri))
			return false;
		return true;
	}




}
