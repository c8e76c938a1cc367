/*
 * Checks how KeyStoreUtils.loadKeyFromKeyStore picks a private key entry from a key store stream.
 * With no alias it returns a key entry. With an alias it returns that entry or throws IOException.
 * A store holding only a trusted certificate also throws IOException rather than giving a key.
 * Each load reads a fresh stream of the PKCS12 test resource, and the JKS case builds its store in
 * memory and serializes it with stored() before each load.
 */
package com.welrotec.ics.rnd.sdk.saml.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import org.junit.jupiter.api.Test;

class KeyStoreUtilsTest {

    @Test
    void loadsFirstKeyEntry() throws Exception {
        try (InputStream in = keystore()) {
            KeyStore.PrivateKeyEntry entry = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", KeyStoreUtils.PKCS12);
            assertNotNull(entry.getPrivateKey());
        }
    }

    @Test
    void loadsKeyByAliasAndRefusesUnknownAlias() throws Exception {
        try (InputStream in = keystore()) {
            KeyStore.PrivateKeyEntry entry = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", "second", KeyStoreUtils.PKCS12);
            assertEquals("CN=Second", ((X509Certificate) entry.getCertificate()).getSubjectX500Principal().getName());
        }
        // A new stream is opened because the try block above has already read and closed the first
        // one.
        try (InputStream in = keystore()) {
            assertThrows(IOException.class,
                    () -> KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", "unknown", KeyStoreUtils.PKCS12));
        }
    }

    @Test
    void skipsTrustedCertificateEntries() throws Exception {
        KeyStore.PrivateKeyEntry key;
        try (InputStream in = keystore()) {
            key = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", "sp", KeyStoreUtils.PKCS12);
        }
        KeyStore store = KeyStore.getInstance(KeyStoreUtils.JKS);
        // Loading with a null stream initializes an empty key store; KeyStore refuses
        // setCertificateEntry on a store that was never loaded.
        store.load(null, null);
        store.setCertificateEntry("ca", key.getCertificate());
        // stored() takes a snapshot of the store at this moment, so this load sees only the
        // trusted certificate entry and finds no key.
        assertThrows(IOException.class,
                () -> KeyStoreUtils.loadKeyFromKeyStore(stored(store), "changeit", KeyStoreUtils.JKS));

        // The next stored() call serializes the store again after the key entry is added, so the
        // load finds the same private key taken from the PKCS12 resource.
        store.setKeyEntry("sp", key.getPrivateKey(), "changeit".toCharArray(), key.getCertificateChain());
        assertEquals(key.getPrivateKey(),
                KeyStoreUtils.loadKeyFromKeyStore(stored(store), "changeit", KeyStoreUtils.JKS).getPrivateKey());
    }

    private static InputStream stored(KeyStore store) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "changeit".toCharArray());
        return new ByteArrayInputStream(out.toByteArray());
    }

    private static InputStream keystore() {
        return KeyStoreUtilsTest.class.getResourceAsStream("/sp.p12");
    }
}
