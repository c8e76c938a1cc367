/*
 * Supplies the verification key for an XML signature by taking the public key of the first X.509
 * certificate carried in the signature's KeyInfo. The certificate is not checked against any trust
 * store, and the purpose, algorithm and context arguments are ignored. A missing certificate, or
 * an X509Data with other than exactly one entry, ends in a ResponseVerifierException.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

/**
 * Key selecter which extracts public key for first certificate found in {@link KeyInfo}.
 */
public class SimpleKeySelector extends KeySelector {

    @Override
    public KeySelectorResult select(KeyInfo keyInfo, KeySelector.Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException {
        final X509Certificate certificate = readFirstCertificateFromKeyInfo(keyInfo);
        if (certificate == null) {
            throw new ResponseVerifierException("No certificate found inside of the response");
        }

        return new KeySelectorResult() {
            @Override
            public Key getKey() {
                return certificate.getPublicKey();
            }
        };
    }

    /**
     * Walks the KeyInfo entries in order. The first X509Data met must hold exactly one item, or
     * this throws even when a later X509Data would qualify. If that single item is not a
     * certificate, for example an X509SubjectName, the walk moves on to the next KeyInfo entry.
     * KeyInfo [KeyName, X509Data{cert}] returns cert, while X509Data{cert, CRL} throws.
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
}
