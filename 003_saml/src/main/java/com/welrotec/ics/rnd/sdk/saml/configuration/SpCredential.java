package com.welrotec.ics.rnd.sdk.saml.configuration;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * An SP certificate with its private key, as used to decrypt assertions. Both stay null until
 * set.
 */
public class SpCredential {
    private X509Certificate certificate;

    private PrivateKey privateKey;

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }
}
