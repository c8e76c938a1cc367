/*
 * Holds a single certificate that serves as both the only stored certificate and the trust anchor;
 * it is either set directly or parsed from a stream.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.TrustStoreException;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;

/**
 * Trust store containing one certificate.
 */
public class SimpleTrustStore implements TrustStore {
    X509Certificate certificate;
    @Override
    public List<X509Certificate> getAllCertificates() {
        // Returns a one-element list even when no certificate has been set, in which case that
        // element is null.
        return Collections.singletonList(certificate);
    }

    @Override
    public X509Certificate getTrustAnchorCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }


    /**
     * Reads one certificate from the stream and leaves the stream open; any failure is rethrown as
     * TrustStoreException.
     */
    public void setCertificateFromInputStream(InputStream inputStream) {
        try {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
            this.certificate = (X509Certificate) certFactory.generateCertificate(inputStream);
        } catch (Exception exc) {
             throw new TrustStoreException(exc);
        }
    }
}
