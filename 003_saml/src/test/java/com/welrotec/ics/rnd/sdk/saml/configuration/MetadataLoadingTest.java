/*
 * Loads IdP and SP metadata from files, the classpath and edited copies of the classpath
 * documents, and checks the values read and the exceptions thrown for incomplete or broken
 * metadata. Each edited copy comes from changed, which replaces every occurrence of one piece of
 * text and fails at once if that text is missing. OpenSAML is initialized once before all tests.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrotec.ics.rnd.sdk.saml.SAMLInitializer;
import com.welrotec.ics.rnd.sdk.saml.exception.MetadataException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingAssertionConsumerServiceException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingIDPSSODescriptorException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSPSSODescriptorException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSigningCertificateException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSingleSignOnServiceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MetadataLoadingTest {

    private static final String SAML20P = "urn:oasis:names:tc:SAML:2.0:protocol";

    @BeforeAll
    static void initialize() throws Exception {
        SAMLInitializer.initialize();
    }

    @Test
    void loadsIdpMetadataFromFile() throws Exception {
        // The path is relative to the working directory, so the test must run from the module
        // root.
        IdpMetadata metadata = IdpMetadata.load(new File("src/test/resources/idp-metadata.xml"));

        assertEquals("https://idp.example.test/idp", metadata.getEntityId());
        assertEquals("https://idp.example.test/sso", metadata.getSsoLocation());
        assertEquals("https://idp.example.test/slo", metadata.getSlsLocation());
        assertEquals("https://idp.example.test/attributes", metadata.getAttributeServiceLocation());
        assertEquals(1, metadata.getSigningCertificates().size());
        assertEquals("https://idp.example.test/artifact", metadata.getArtifactResolutionServiceForIndex(1).getLocation());
        // An index the metadata does not list gives null, not an exception.
        assertNull(metadata.getArtifactResolutionServiceForIndex(2));
    }

    @Test
    void refusesIncompleteIdpMetadata() {
        // Swapping the SAML 2.0 protocol support for 1.1 leaves no usable IDPSSODescriptor.
        assertThrows(MissingIDPSSODescriptorException.class,
                () -> IdpMetadata.load(idp(SAML20P + "\">", "urn:oasis:names:tc:SAML:1.1:protocol\">")));
        // Only the binding changes, from Redirect to SOAP, so the test expects a SOAP single
        // sign-on service not to count.
        assertThrows(MissingSingleSignOnServiceException.class,
                () -> IdpMetadata.load(idp("HTTP-Redirect\" Location=\"https://idp.example.test/sso",
                        "SOAP\" Location=\"https://idp.example.test/sso")));
        assertThrows(MissingSigningCertificateException.class,
                () -> IdpMetadata.load(idp("use=\"signing\"", "use=\"encryption\"")));
        // 65536 is one above 65535, the largest two-byte endpoint index, and the message must name
        // that limit.
        MetadataException outOfRange = assertThrows(MetadataException.class,
                () -> IdpMetadata.load(idp("index=\"1\"", "index=\"65536\"")));
        assertTrue(outOfRange.getMessage().contains("65535"));
        // A file that does not exist is reported as MetadataException, not as an I/O error.
        assertThrows(MetadataException.class, () -> IdpMetadata.load(new File("missing.xml")));
    }

    @Test
    void loadsSpMetadataFromStream() throws Exception {
        SpMetadata metadata = SpMetadata.load(resource("sp-metadata.xml"));

        assertEquals("https://sp.example.test/sp", metadata.getEntityId());
        assertTrue(metadata.isAuthnRequestsSigned());
        assertEquals("https://sp.example.test/acs", metadata.getAcsLocation());
        assertEquals("https://sp.example.test/slo", metadata.getSlsLocation());
        assertEquals("https://sp.example.test/slo", metadata.getSlsResponseLocation());
    }

    @Test
    void refusesIncompleteSpMetadata() {
        assertThrows(MissingAssertionConsumerServiceException.class,
                () -> SpMetadata.load(sp("HTTP-POST", "HTTP-Artifact")));
        assertThrows(MissingSPSSODescriptorException.class,
                () -> SpMetadata.load(sp(SAML20P + "\">", "urn:oasis:names:tc:SAML:1.1:protocol\">")));
        // Removing the closing tag leaves XML that cannot be parsed, which must also surface as
        // MetadataException.
        assertThrows(MetadataException.class, () -> SpMetadata.load(sp("</md:EntityDescriptor>", "")));
    }

    private static InputStream idp(String text, String replacement) {
        return changed("idp-metadata.xml", text, replacement);
    }

    private static InputStream sp(String text, String replacement) {
        return changed("sp-metadata.xml", text, replacement);
    }

    private static InputStream changed(String name, String text, String replacement) {
        // The \A delimiter makes the whole stream one token; closing the Scanner also closes the
        // resource stream.
        try (Scanner scanner = new Scanner(resource(name), "UTF-8").useDelimiter("\\A")) {
            String xml = scanner.next();
            // Guards against a replacement that does nothing, which would load complete metadata
            // and hide why the test failed.
            assertTrue(xml.contains(text), text);
            return new ByteArrayInputStream(xml.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static InputStream resource(String name) {
        return MetadataLoadingTest.class.getResourceAsStream("/" + name);
    }
}
