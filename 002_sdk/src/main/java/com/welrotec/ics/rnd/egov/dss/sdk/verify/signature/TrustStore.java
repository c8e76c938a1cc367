package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Interface represents public interface to access stored certificates.
 */
public interface TrustStore {

    /**
     * Get list of all certificates stored in trust store.
     */
    public List<X509Certificate> getAllCertificates();

    /**
     * Get the trust anchor certificate if it is stored in the trust store.
     */
    public X509Certificate getTrustAnchorCertificate();
}
