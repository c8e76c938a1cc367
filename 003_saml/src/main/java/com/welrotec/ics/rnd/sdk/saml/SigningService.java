/*
 * Contract for signing SAML objects with an SP signing credential, either directly or by building
 * a parameters context for later use.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.SignatureException;

import org.opensaml.xmlsec.context.SecurityParametersContext;
import org.opensaml.xmlsec.signature.SignableXMLObject;

public interface SigningService {

    /**
     * Builds only the parameters holder; it does not sign anything itself.
     */
    SecurityParametersContext createSecurityParametersContext(SpSigningCredential signingCredential);

    /**
     * Signs the object in place.
     */
    void sign(SpSigningCredential signingCredential, SignableXMLObject object) throws SignatureException;
}
