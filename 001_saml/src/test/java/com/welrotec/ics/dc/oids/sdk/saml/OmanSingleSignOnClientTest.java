/*
 * Tests that the Oman single sign-on client builds an AuthnRequest carrying seven extension
 * elements in a fixed order, and that a signed request posted to the identity provider still
 * verifies with those extensions in it. The static key loaded once in setUp is shared by every
 * test. The client helper uses it as the SP signing credential, and the second test uses its
 * certificate to check the signature. input supplies the same request data to both tests. names
 * reads extension elements from their DOM, so it only works on a request that has been marshalled
 * or parsed.
 */
package com.welrotec.ics.dc.oids.sdk.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthenticationMethod;
import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.SAMLInitializer;
import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.configuration.BasicConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SignatureAlgorithm;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.util.KeyStoreUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.signature.support.SignatureValidator;
import org.springframework.mock.web.MockHttpServletResponse;
import org.w3c.dom.Element;

class OmanSingleSignOnClientTest {

    /**
     * The SP key pair read from the test keystore; client signs with it and the POST test verifies
     * with its certificate.
     */
    private static KeyStore.PrivateKeyEntry key;

    @BeforeAll
    static void setUp() throws Exception {
        // OpenSAML must be initialised before any SAML object is built, marshalled or parsed, and
        // before the parser pool is used in the POST test.
        SAMLInitializer.initialize();
        try (InputStream in = OmanSingleSignOnClientTest.class.getResourceAsStream("/sp.p12")) {
            key = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", "sp", KeyStoreUtils.PKCS12);
        }
    }

    @Test
    void addsTheSevenExtensionElementsInOrder() throws Exception {
        // Signing is off here, so only the content of the request is checked.
        AuthnRequest request = client(false).createAuthnRequest(input());

        // Extension objects have no DOM until they are marshalled; without this step getDOM
        // returns nothing and both the text reads and names fail.
        XMLObjectSupport.marshall(request);
        List<String> values = new ArrayList<String>();
        for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
            values.add(extension.getDOM().getTextContent());
        }
        assertEquals(Arrays.asList("Username", "UserCivilNumber", "MachineName", "Location", "TransactionType",
                "TransactionDetails", "ApplicantMobile"), names(request));
        // The sixth value is empty because input passes null for it: a null field still gives an
        // element, with empty text.
        assertEquals(Arrays.asList("jdoe", "12345678", "KIOSK-7", "Muscat", "RENEWAL", "", "+96890000000"), values);
        // The single requested method in input becomes the first AuthnContextClassRef, holding its
        // URI.
        assertEquals(OmanAuthenticationMethod.OMAN_ID_CARD.getUri(),
                request.getRequestedAuthnContext().getAuthnContextClassRefs().get(0).getAuthnContextClassRef());
    }

    @Test
    void signedRequestSentByPostKeepsItsSignatureOverTheExtensions() throws Exception {
        OmanSingleSignOnClient client = client(true);
        MockHttpServletResponse toIdentityProvider = new MockHttpServletResponse();
        // With the POST binding, the encoded request is written into an HTML form in the mock
        // response, as the SAMLRequest field.
        client.sendAuthnRequest(client.createAuthnRequest(input()), Binding.HTTP_POST, toIdentityProvider);

        // Takes the value of the SAMLRequest form field out of the HTML body.
        Matcher form = Pattern.compile("name=\"SAMLRequest\" value=\"([^\"]+)\"").matcher(toIdentityProvider.getContentAsString());
        assertTrue(form.find());
        AuthnRequest received = (AuthnRequest) XMLObjectSupport.unmarshallFromInputStream(
                XMLObjectProviderRegistrySupport.getParserPool(),
                new ByteArrayInputStream(Base64.getMimeDecoder().decode(form.group(1))));
        // All seven extensions must come through the encode, post and parse steps.
        assertEquals(7, names(received).size());
        // validate throws if the received signature does not verify against the SP certificate,
        // and that exception fails the test.
        SignatureValidator.validate(received.getSignature(),
                new BasicX509Credential((X509Certificate) key.getCertificate()));
    }

    /**
     * Builds a client with IdP and SP metadata. authnRequestsSigned switches request signing,
     * which uses the shared key with SHA-256 and RSA.
     */
    private static OmanSingleSignOnClient client(boolean authnRequestsSigned) {
        ClientConfiguration configuration = new ClientConfiguration();
        IdpMetadata idpMetadata = new IdpMetadata();
        idpMetadata.setSsoLocation("https://idp.example.test/sso");
        configuration.setIdpMetadata(idpMetadata);
        SpMetadata spMetadata = new SpMetadata();
        spMetadata.setEntityId("https://sp.example.test/sp");
        spMetadata.setAcsLocation("https://sp.example.test/acs");
        spMetadata.setAuthnRequestsSigned(authnRequestsSigned);
        configuration.setSpMetadata(spMetadata);
        SpSigningCredential signingCredential = new SpSigningCredential();
        signingCredential.setCertificate((X509Certificate) key.getCertificate());
        signingCredential.setPrivateKey(key.getPrivateKey());
        signingCredential.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
        configuration.setSpSigningCredential(signingCredential);
        return new OmanSingleSignOnClient(new BasicConfigurationProvider(configuration),
                net.shibboleth.utilities.java.support.velocity.VelocityEngine.newVelocityEngine());
    }

    /**
     * Builds request data with ID req-1 and one authentication method. The seven SP fields are in
     * the order the first test expects back, and the sixth is null.
     */
    private static OmanAuthnRequestInput input() {
        OmanAuthnRequestInput input = new OmanAuthnRequestInput("req-1",
                Collections.singletonList(OmanAuthenticationMethod.OMAN_ID_CARD), null);
        input.setOmanSpFields("jdoe", "12345678", "KIOSK-7", "Muscat", "RENEWAL", null, "+96890000000");
        return input;
    }

    /**
     * Collects the local names of the extensions in document order. Each element must be in the
     * SAML 2.0 protocol namespace, or the assertion fails.
     */
    private static List<String> names(AuthnRequest request) {
        List<String> names = new ArrayList<String>();
        for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
            Element element = extension.getDOM();
            assertEquals(SAMLConstants.SAML20P_NS, element.getNamespaceURI());
            names.add(element.getLocalName());
        }
        return names;
    }
}
