/*
 * Signs SAML objects with the SP signing credential, turning that credential into OpenSAML signing
 * parameters. sign applies the parameters directly to an object, while
 * createSecurityParametersContext wraps the same parameters in a context. Both paths share
 * getSignatureSigningParameters, so they enforce the same key and algorithm checks and the same
 * SHA-512 digest default.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.configuration.DigestMethod;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.SignatureException;

import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.context.SecurityParametersContext;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.SignableXMLObject;
import org.opensaml.xmlsec.signature.support.SignatureSupport;

public class DefaultSigningService implements SigningService {

    /**
     * Used whenever the credential names no digest method.
     */
    protected static final DigestMethod DEFAULT_DIGEST_METHOD = DigestMethod.SHA512;

    @Override
    public SecurityParametersContext createSecurityParametersContext(SpSigningCredential signingCredential) {
        SignatureSigningParameters parameters = getSignatureSigningParameters(signingCredential);
        SecurityParametersContext context = new SecurityParametersContext();
        context.setSignatureSigningParameters(parameters);
        return context;
    }

    @Override
    public void sign(SpSigningCredential signingCredential, SignableXMLObject object) throws SignatureException {
        SignatureSigningParameters parameters = getSignatureSigningParameters(signingCredential);
        try {
            SignatureSupport.signObject(object, parameters);
        } catch (org.opensaml.security.SecurityException |MarshallingException|org.opensaml.xmlsec.signature.support.SignatureException e) {
            // Library failures are wrapped in the SDK exception with the element's local name,
            // e.g. "Error signing SAML message: AttributeQuery".
            throw new SignatureException("Error signing SAML message: " + object.getElementQName().getLocalPart(), e);
        }
    }

    protected SignatureSigningParameters getSignatureSigningParameters(SpSigningCredential signingCredential) {
        // A missing key or algorithm is an IllegalStateException rather than a SignatureException,
        // so it is not caught by the wrapping in sign.
        if (signingCredential.getPrivateKey() == null) {
            throw new IllegalStateException("Signed request required but no SP key available");
        }
        if (signingCredential.getSignatureAlgorithm() == null) {
            throw new IllegalStateException("Signed request required but signature algorithm not specified");
        }

        DigestMethod digestMethod = signingCredential.getDigestMethod();
        if(digestMethod == null) {
            digestMethod = DEFAULT_DIGEST_METHOD;
        }

        Credential credential = new BasicX509Credential(signingCredential.getCertificate(), signingCredential.getPrivateKey());

        SignatureSigningParameters parameters = new SignatureSigningParameters();
        parameters.setSigningCredential(credential);
        parameters.setSignatureAlgorithm(signingCredential.getSignatureAlgorithm().getUri());
        parameters.setSignatureReferenceDigestMethod(digestMethod.getUri());
        // Exclusive XML canonicalization is fixed here and is not taken from the credential.
        parameters.setSignatureCanonicalizationAlgorithm("http://www.w3.org/2001/10/xml-exc-c14n#");

        //Configure key info to include entity certificate
        X509KeyInfoGeneratorFactory x509KeyInfoGeneratorFactory = new X509KeyInfoGeneratorFactory();
        // Embeds the entity certificate in the signature's KeyInfo, so the receiver gets the
        // signing certificate alongside the signature.
        x509KeyInfoGeneratorFactory.setEmitEntityCertificate(true);

        parameters.setKeyInfoGenerator(x509KeyInfoGeneratorFactory.newInstance());

        return parameters;
    }
}
