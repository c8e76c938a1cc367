package com.welrotec.ics.rnd.sdk.saml.validation;

import java.security.cert.X509Certificate;
import java.util.List;

import org.opensaml.saml.security.impl.SAMLSignatureProfileValidator;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.Signature;
import org.opensaml.xmlsec.signature.support.SignatureException;

/**
 * Wrapper around the OpenSAML {@link org.opensaml.xmlsec.signature.support.SignatureValidator SignatureValidator} in order to validate
 * a XML against multiple certificates.
 */
class MultipleCertificatesSignatureValidator {

    /**
     * Validated that a {@link Signature} has a valid signature that can be verified with one of the passed
     * X509Certificates
     *
     * @param signature the signature to validate
     * @param certificates the list of certificates to use for the signature validation
     *
     * @throws SignatureException thrown if there is an error validating the signature
     */
    public void validate (Signature signature, List<X509Certificate> certificates) throws SignatureException {
        // Checked first so that a missing element gets a clear message before the profile
        // validation.
        if (signature == null) {
            throw new SignatureException("Missing Signature element");
        }
        // check the signature conforms to the SAML signature profile (reference points to the signed element)
        new SAMLSignatureProfileValidator().validate(signature);
        // Each certificate is tried in list order, and the first one that verifies returns at
        // once.
        SignatureException firstException = null;
        for(X509Certificate certificate : certificates) {
            BasicX509Credential credential = new BasicX509Credential(certificate);
            try {
                org.opensaml.xmlsec.signature.support.SignatureValidator.validate(signature, credential);
                return;
            } catch (SignatureException e) {
                // Only the first failure is kept, so the error thrown reflects the first
                // certificate in the list.
                if(firstException == null) {
                    firstException = e;
                }
            }
        }

        // Still null here only when the list was empty, since any tried certificate either returns
        // or records an exception.
        if(firstException == null) {
            throw new SignatureException("No certificate was provided to validate the XML signature");
        } else {
            throw firstException;
        }
    }
}
