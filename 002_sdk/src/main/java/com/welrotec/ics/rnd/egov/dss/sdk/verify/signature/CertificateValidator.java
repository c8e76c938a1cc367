package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import java.security.cert.X509Certificate;

/**
 * Interface represents additional checks performed on certificates.
 */
public interface CertificateValidator {

    /**
     * Validate certificate.
     */
    public void validate(X509Certificate certificate);
}
