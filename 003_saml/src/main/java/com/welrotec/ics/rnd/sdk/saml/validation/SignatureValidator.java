/*
 * Verifies the XML signature on a request or response against the signing certificates listed in
 * the IdP metadata; an element with no signature is not checked here. A SignatureException from
 * the multi-certificate validator is rewrapped as InvalidSignatureException, which names the root
 * element of the signed document.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.InvalidSignatureException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureException;

public class SignatureValidator implements SAMLMessageValidator {

    @Override
    public void validateRequest(SAMLMessageValidatorContext context) throws ValidationException {
        verify(context.getRequest().getSignature(), context);
    }

    @Override
    public void validateResponse(SAMLMessageValidatorContext context) throws ValidationException {
        verify(context.getResponse().getSignature(), context);
    }

    /**
     * A missing or empty certificate list fails before any signature check, but only when a
     * signature is present.
     */
    protected void verify(Signature signature, SAMLMessageValidatorContext context) throws ValidationException {
        if (signature != null) {
            List<X509Certificate> signingCertificates = context.getIdpMetadata().getSigningCertificates();
            if (signingCertificates == null || signingCertificates.isEmpty()) {
                throw new ValidationException("Missing signing certificates in IDP metadata");
            }

            try {
                new MultipleCertificatesSignatureValidator().validate(signature,
                        signingCertificates);
            } catch (SignatureException e) {
                // Reads the local name of the document's root element, for example Response, so
                // the error says which message failed.
                String elementName = signature.getDOM().getOwnerDocument()
                        .getDocumentElement().getLocalName();

                throw new InvalidSignatureException("Invalid signature of " + elementName + " message", e);
            }
        }
    }


}
