/*
 * Defines shared authentication context class URIs for Oman ID card sign-in, which callers can
 * place in the method list an OmanAuthnRequestInput accepts.
 */
package com.welrotec.ics.dc.oids.sdk.saml.model;

import com.welrotec.ics.rnd.sdk.saml.model.AuthenticationMethod;

public class OmanAuthenticationMethod extends AuthenticationMethod {
    public OmanAuthenticationMethod(String uri) {
        super(uri);
    }

    /**
     * Both constants are plain AuthenticationMethod instances built from fixed URIs.
     */
    public static final AuthenticationMethod OMAN_ID_CARD
            = new AuthenticationMethod("urn:oasis:names:tc:SAML:2.0:ac:classes:OmanIdCard");

    public static final AuthenticationMethod OMAN_ID_CARD_AUTHENTICATION
            = new AuthenticationMethod("urn:oasis:names:tc:SAML:2.0:ac:classes:OmanIdCardAuthentication");
}
