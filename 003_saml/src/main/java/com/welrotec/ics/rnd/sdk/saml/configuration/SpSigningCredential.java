/*
 * Extends SpCredential with the signature algorithm and digest method used for signing; both are
 * plain fields that stay null until set.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

public class SpSigningCredential extends SpCredential {
    private SignatureAlgorithm signatureAlgorithm;

    private DigestMethod digestMethod;

    public SignatureAlgorithm getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public void setSignatureAlgorithm(SignatureAlgorithm signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public DigestMethod getDigestMethod() {
        return digestMethod;
    }

    public void setDigestMethod(DigestMethod digestMethod) {
        this.digestMethod = digestMethod;
    }
}
