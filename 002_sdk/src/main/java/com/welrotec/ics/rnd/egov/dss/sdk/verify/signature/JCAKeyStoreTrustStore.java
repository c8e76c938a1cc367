/*
 * Exposes the certificates held in a JCA KeyStore as a TrustStore. getAllCertificates gathers
 * every trusted-certificate entry, and getTrustAnchorCertificate looks up one entry by the
 * configured alias. The KeyStore is either supplied ready-made or loaded by the five-argument
 * constructor. Security exceptions from the key store, including load failures, are rethrown as
 * the SDK's KeyStoreException.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.KeyStoreException;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Trust store based on JCA key store.
 */
public class JCAKeyStoreTrustStore implements TrustStore {
    protected KeyStore keyStore;
    /**
     * Stays null when the object is built with the one-argument constructor, until
     * setTrustAnchorAlias is called.
     */
    protected String trustAnchorAlias;

    public JCAKeyStoreTrustStore(KeyStore keyStore) {
        this.keyStore = keyStore;
    }

    public JCAKeyStoreTrustStore(String keyStoreProvider, String keyStoreName, InputStream keystoreInputStream,
                                 String keystorePassword, String trustAnchorAlias) {
        try {
            // A null provider name uses the default provider lookup for the store type; otherwise
            // the named provider must supply it.
            if (keyStoreProvider != null) {
                keyStore = KeyStore.getInstance(keyStoreName, keyStoreProvider);
            } else {
                keyStore = KeyStore.getInstance(keyStoreName);
            }
            // The password must be non-null; a null one raises NullPointerException here, which
            // the catch below wraps like any other load failure.
            keyStore.load(keystoreInputStream, keystorePassword.toCharArray());
            this.trustAnchorAlias = trustAnchorAlias;
        } catch (Exception exc) {
            throw new KeyStoreException(exc);
        }
    }

    @Override
    public List<X509Certificate> getAllCertificates() {
        try {
            List<X509Certificate> certs = new ArrayList<X509Certificate>();
            for (Enumeration<String> en = keyStore.aliases(); en.hasMoreElements(); ) {
                String alias = en.nextElement();
                // Only trusted-certificate entries are collected; private-key and secret-key
                // entries are skipped. A certificate entry that is not X.509 fails the cast with
                // ClassCastException, which this catch does not handle.
                if (keyStore.isCertificateEntry(alias)) {
                    X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
                    certs.add(certificate);
                }
            }
            return certs;
        } catch (GeneralSecurityException exc) {
            throw new KeyStoreException(exc);
        }
    }

    @Override
    public X509Certificate getTrustAnchorCertificate() {
        try {
            return (X509Certificate) keyStore.getCertificate(trustAnchorAlias);
        } catch (GeneralSecurityException exc) {
            throw new KeyStoreException(exc);
        }
    }

    public JCAKeyStoreTrustStore(KeyStore keyStore, String trustAnchorAlias) {
        this.keyStore = keyStore;
        this.trustAnchorAlias = trustAnchorAlias;
    }

    public void setTrustAnchorAlias(String trustAnchorAlias) {
        this.trustAnchorAlias = trustAnchorAlias;
    }
}
