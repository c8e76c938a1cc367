/*
 * Supplies the verification key for an XML signature only after the signer's certificate has been
 * shown to chain to a trust anchor. select pulls the first certificate from KeyInfo.
 * validateCertificateChain then builds a PKIX path from it to the trust store's anchor, using the
 * store's certificates as the pool of intermediates. Only after that is the certificate's public
 * key returned. The trust store must be set before select is called; the provider and the extra
 * certificate validator are optional.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;

import java.security.Key;
import java.security.cert.CertPathBuilder;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Key selector which extracts public key from CertPath built from first [only] certificate inside of the response.
 */
public class TrustStoreBasedKeySelector extends KeySelector {
    /**
     * Source of both the single trust anchor and the candidate intermediate certificates.
     */
    TrustStore trustStore;
    protected String provider;
    /**
     * When null, only the path build decides whether the certificate is accepted.
     */
    protected CertificateValidator certificateValidator;


    @Override
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
        final X509Certificate certificate = readFirstCertificateFromKeyInfo(keyInfo);
        if (certificate == null) {
            throw new ResponseVerifierException("No certificate found inside of the response");
        }
        validateCertificateChain(certificate);

        return new KeySelectorResult() {
            @Override
            public Key getKey() {
                return certificate.getPublicKey();
            }
        };
    }

    protected void validateCertificateChain(X509Certificate certificate) {
        try {
            // Validity periods along the path are checked against the time of verification, not
            // the time of signing.
            Date pathDate = new Date();
            List<X509Certificate> certStoreCerts = trustStore.getAllCertificates();

            X509Certificate trustedRoot = trustStore.getTrustAnchorCertificate();
            // The anchor carries no name constraints. It is the only anchor supplied, so any path
            // that is built must end at this certificate.
            TrustAnchor trustAnchor = new TrustAnchor(trustedRoot, null);

            X509CertSelector targetConstraints = new X509CertSelector();
            // Constrains the target to exactly the signer's certificate, so the built path must
            // start from it.
            targetConstraints.setCertificate(certificate);
            HashSet<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>();
            trustAnchors.add(trustAnchor);
            PKIXBuilderParameters params = new PKIXBuilderParameters(trustAnchors, targetConstraints);
            // Revocation is not checked, so no CRL or OCSP source is needed for the build to
            // succeed.
            params.setRevocationEnabled(false);
            params.setDate(pathDate);

            // Every store certificate, the anchor included, is offered to the builder as a
            // possible intermediate.
            CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(certStoreCerts);
            CertStore store = CertStore.getInstance("Collection", ccsp);
            params.addCertStore(store);

            CertPathBuilder cpb;
            if (provider == null) {
                cpb = CertPathBuilder.getInstance("PKIX");
            } else {
                 cpb = CertPathBuilder.getInstance("PKIX", provider);
            }
            // building the path fails if the certificate does not chain to the trust anchor
            cpb.build(params);


            // The validator runs only after a path was found. It checks the signer certificate and
            // every store certificate, not the built path, and a throw for any of them rejects the
            // signature.
            if (certificateValidator != null) {
                certificateValidator.validate(certificate);
                for (X509Certificate storeCertificate: certStoreCerts) {
                    certificateValidator.validate(storeCertificate);
                }
            }


        } catch (Exception exc) {
            // Any failure ends here as a ResponseVerifierException, including a path that cannot
            // be built, an unset trust store or a validator rejection.
            throw new ResponseVerifierException(exc);
        }
    }

    /**
     * Same walk as in SimpleKeySelector: the first X509Data must hold exactly one item, and a
     * single item that is not a certificate is skipped.
     */
    protected X509Certificate readFirstCertificateFromKeyInfo(KeyInfo keyInfo) {
        List<Object> content = keyInfo.getContent();
        for (Object obj : content) {
            if (obj instanceof X509Data) {
                X509Data x509Data = (X509Data) obj;
                List<Object> x509Content = x509Data.getContent();
                if (x509Content.size() != 1) {
                    throw new ResponseVerifierException("TrustStoreBasedKeySelector supports only single certificate in X509Data object");
                }
                for (Object x509Object : x509Content) {
                    if (x509Object instanceof X509Certificate) {
                        return (X509Certificate) x509Object;
                    }
                }
            }
        }
        return null;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setTrustStore(TrustStore trustStore) {
        this.trustStore = trustStore;
    }

    public void setCertificateValidator(CertificateValidator certificateValidator) {
        this.certificateValidator = certificateValidator;
    }

}
