/*
 * Runs the single sign-on, single logout, artifact and SOAP clients against messages that
 * IdentityProviderStub builds and signs, checking that a good message passes and that each altered
 * one fails with its own exception. setUp starts the provider, initializes OpenSAML, loads IdP
 * metadata from the provider's URL and the SP metadata and key from the classpath, and shares one
 * configuration and client across every test. Most sign-on tests go through process, which turns
 * the response into XML bytes and parses them again. Because signed signs only the first
 * assertion, a change made to the Response object before signing, or outside the assertion, keeps
 * the signature valid, while a change to the serialized text breaks it.
 */
package com.welrotec.ics.rnd.sdk.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrotec.ics.rnd.sdk.saml.configuration.BasicConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SignatureAlgorithm;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.AssertionInvalidSignatureException;
import com.welrotec.ics.rnd.sdk.saml.binding.DefaultHttpSOAPClient;
import com.welrotec.ics.rnd.sdk.saml.exception.AuthenticationCancelledException;
import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidAudienceException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidDestinationException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidInResponseToException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidNameIdException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidRelayStateException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidSessionIndexException;
import com.welrotec.ics.rnd.sdk.saml.exception.InvalidStatusException;
import com.welrotec.ics.rnd.sdk.saml.exception.IssueInstantValidityException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSingleLogoutServiceException;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.model.ArtifactResolveInput;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.LoggedUserInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.NameID;
import com.welrotec.ics.rnd.sdk.saml.model.SAMLCredential;
import com.welrotec.ics.rnd.sdk.saml.util.KeyStoreUtils;
import com.welrotec.ics.stubs.idp.IdentityProviderStub;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.messaging.context.SAMLBindingContext;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.StatusMessage;
import org.opensaml.saml.saml2.encryption.Encrypter;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.xmlsec.encryption.support.DataEncryptionParameters;
import org.opensaml.xmlsec.encryption.support.EncryptionConstants;
import org.opensaml.xmlsec.encryption.support.KeyEncryptionParameters;

/**
 * The rules that single sign-on, single logout and the SOAP binding rest on, with messages that the
 * identity provider stand-in builds and signs.
 */
class IdentityProviderMessagesTest {

    /**
     * These values match the ACS location and entity ID that MetadataLoadingTest reads from
     * sp-metadata.xml, so a response built with them passes the destination and audience checks.
     */
    private static final String ACS = "https://sp.example.test/acs";
    private static final String SP = "https://sp.example.test/sp";
    private static final String SLO = "https://sp.example.test/slo";

    /**
     * Shared by every test and set once in setUp; no test changes the shared configuration, so the
     * tests may run in any order.
     */
    private static IdentityProviderStub identityProvider;
    private static ClientConfiguration configuration;
    private static SingleSignOnClientImpl client;

    @BeforeAll
    static void setUp() throws Exception {
        // The provider must be running before its metadata URL is read a few lines below.
        identityProvider = new IdentityProviderStub(IdentityProviderStub.defaultSettings());
        identityProvider.start();
        // The OpenSAML builder and unmarshaller factories exist only after this call, so it must
        // come before the metadata is loaded and before any message is built.
        SAMLInitializer.initialize();
        configuration = new ClientConfiguration();
        try (InputStream in = new URL(identityProvider.getMetadataUrl()).openStream()) {
            configuration.setIdpMetadata(IdpMetadata.load(in));
        }
        try (InputStream in = IdentityProviderMessagesTest.class.getResourceAsStream("/sp-metadata.xml")) {
            configuration.setSpMetadata(SpMetadata.load(in));
        }
        KeyStore.PrivateKeyEntry key;
        try (InputStream in = IdentityProviderMessagesTest.class.getResourceAsStream("/sp.p12")) {
            // Loads the entry under alias "sp" from the PKCS12 store with password "changeit"; its
            // certificate and private key serve both signing and decryption.
            key = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", "sp", KeyStoreUtils.PKCS12);
        }
        SpSigningCredential signingCredential = new SpSigningCredential();
        signingCredential.setCertificate((X509Certificate) key.getCertificate());
        signingCredential.setPrivateKey(key.getPrivateKey());
        signingCredential.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
        configuration.setSpSigningCredential(signingCredential);
        // Encryption reuses the signing key pair, which is why
        // decryptsEncryptedAssertionWithSpCredential encrypts to this same certificate.
        configuration.setSpEncryptingCredential(signingCredential);
        client = new SingleSignOnClientImpl(new BasicConfigurationProvider(configuration), null);
    }

    @AfterAll
    static void tearDown() {
        identityProvider.stop();
    }

    @Test
    void takesSignedResponseFromBytes() throws Exception {
        // The good path: the InResponseTo value "req-1" matches the request id, and the name,
        // attribute and authentication context checked below come from what the provider put in
        // the assertion.
        SAMLCredential credential = process(signed(response("req-1")), new AuthnRequestInput("req-1"));

        assertEquals("jdoe", credential.getNameID().getValue());
        assertEquals(Arrays.asList("John Doe"), credential.getAttributes().get("displayName"));
        assertEquals(identityProvider.getEntityId(), credential.getIdpEntityID());
        assertEquals(AuthnContext.PPT_AUTHN_CTX, credential.getAuthenticationMethod().getUri());
    }

    @Test
    void refusesResponseToAnotherRequestOrRelayState() throws Exception {
        assertThrows(InvalidInResponseToException.class,
                () -> process(signed(response("req-1")), new AuthnRequestInput("req-2")));

        // Relay state is kept on the SAMLBindingContext; getSubcontext with true creates that
        // context if it is missing, and "/other" differs from the "/expected" the request input
        // carries.
        MessageContext<Response> context = client.createMessageContext(xml(signed(response("req-1"))));
        context.getSubcontext(SAMLBindingContext.class, true).setRelayState("/other");
        assertThrows(InvalidRelayStateException.class,
                () -> client.processAuthnResponse(context, new AuthnRequestInput("req-1", null, "/expected")));
    }

    @Test
    void refusesAssertionChangedAfterSigning() throws Exception {
        // The name is changed in the serialized text after signing, so the assertion's digest no
        // longer matches and the signature check fails rather than any later check.
        String changed = new String(xml(signed(response("req-1"))), StandardCharsets.UTF_8).replace("John Doe", "Jane Doe");
        assertThrows(AssertionInvalidSignatureException.class, () -> client.processAuthnResponse(
                client.<Response>createMessageContext(changed.getBytes(StandardCharsets.UTF_8)), new AuthnRequestInput("req-1")));
    }

    @Test
    void refusesUnsuccessfulAndCancelledStatus() throws Exception {
        Response failed = signed(response("req-1"));
        // The status lies on the Response, outside the signed assertion, so changing it after
        // signing keeps the signature valid and only the status check fails; the exception reports
        // the top-level code.
        failed.getStatus().getStatusCode().setValue(StatusCode.RESPONDER);
        InvalidStatusException invalid = assertThrows(InvalidStatusException.class,
                () -> process(failed, new AuthnRequestInput("req-1")));
        assertEquals(StatusCode.RESPONDER, invalid.getStatusCode());

        // Adding the message "CANCELLED" to the same failed status changes the outcome to
        // AuthenticationCancelledException.
        StatusMessage message = (StatusMessage) org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport.getBuilderFactory()
                .getBuilder(StatusMessage.DEFAULT_ELEMENT_NAME).buildObject(StatusMessage.DEFAULT_ELEMENT_NAME);
        message.setMessage("CANCELLED");
        failed.getStatus().setStatusMessage(message);
        assertThrows(AuthenticationCancelledException.class, () -> process(failed, new AuthnRequestInput("req-1")));
    }

    @Test
    void refusesWrongDestinationAudienceAndOldAssertion() throws Exception {
        Response misdirected = signed(response("req-1"));
        // Destination is a Response attribute, so changing it after signing leaves the assertion
        // signature intact.
        misdirected.setDestination("https://elsewhere.example.test/acs");
        assertThrows(InvalidDestinationException.class, () -> process(misdirected, new AuthnRequestInput("req-1")));

        // The audience "urn:other:sp" replaces the SP entity ID, and the response is signed
        // afterwards so only the audience check fails.
        Response otherAudience = identityProvider.buildResponse("req-1", ACS, "urn:other:sp", AuthnContext.PPT_AUTHN_CTX);
        assertThrows(InvalidAudienceException.class, () -> process(signed(otherAudience), new AuthnRequestInput("req-1")));

        // The issue instant is moved back five minutes before signing; changing it after signing
        // would trip the signature check first. The test expects five minutes to fall outside the
        // accepted window.
        Response old = response("req-1");
        old.getAssertions().get(0).setIssueInstant(new DateTime().minusMinutes(5));
        assertThrows(IssueInstantValidityException.class, () -> process(signed(old), new AuthnRequestInput("req-1")));
    }

    @Test
    void decryptsEncryptedAssertionWithSpCredential() throws Exception {
        // The assertion is signed first and then moved, whole, into an EncryptedAssertion, so its
        // signature is still checked after decryption.
        Response response = signed(response("req-1"));
        Assertion assertion = response.getAssertions().get(0);
        response.getAssertions().remove(assertion);
        DataEncryptionParameters dataParameters = new DataEncryptionParameters();
        // AES-128 encrypts the assertion and RSA-OAEP wraps that key with the SP certificate; PEER
        // placement puts the EncryptedKey beside the EncryptedData inside the EncryptedAssertion.
        dataParameters.setAlgorithm(EncryptionConstants.ALGO_ID_BLOCKCIPHER_AES128);
        KeyEncryptionParameters keyParameters = new KeyEncryptionParameters();
        keyParameters.setEncryptionCredential(new BasicX509Credential(configuration.getSpEncryptingCredential().getCertificate()));
        keyParameters.setAlgorithm(EncryptionConstants.ALGO_ID_KEYTRANSPORT_RSAOAEP);
        Encrypter encrypter = new Encrypter(dataParameters, keyParameters);
        encrypter.setKeyPlacement(Encrypter.KeyPlacement.PEER);
        response.getEncryptedAssertions().add(encrypter.encrypt(assertion));

        assertEquals("jdoe", process(response, new AuthnRequestInput("req-1")).getNameID().getValue());
    }

    @Test
    void refusesArtifactOfUnlistedEndpointIndex() throws Exception {
        ArtifactResolutionClientImpl artifactClient = new ArtifactResolutionClientImpl(new BasicConfigurationProvider(configuration));
        // In the SAML 2.0 artifact layout the first two bytes are the type code and the next two
        // the endpoint index, so this 44-byte array names type 4 and index 9, which by the test's
        // name is an index the IdP metadata does not list.
        byte[] artifact = new byte[44];
        artifact[1] = 4;
        artifact[3] = 9;
        assertThrows(SAMLException.class, () -> artifactClient.resolve(
                artifactClient.createArtifactResolve(new ArtifactResolveInput("resolve-1", artifact))));
    }

    @Test
    void refusesLogoutResponseToAnotherRequestOrAddress() throws Exception {
        SingleLogoutClientImpl logoutClient = new SingleLogoutClientImpl(new BasicConfigurationProvider(configuration), null);
        LogoutRequestInput input = new LogoutRequestInput("logout-1", new NameID("jdoe"), "session-1");
        // The matching response must pass without throwing; each assert below changes one field,
        // the InResponseTo id or the destination, and expects the check for that field to fail.
        logoutClient.validateLogoutResponse(context(identityProvider.buildLogoutResponse("logout-1", SLO)), input);

        assertThrows(InvalidInResponseToException.class, () -> logoutClient.validateLogoutResponse(
                context(identityProvider.buildLogoutResponse("logout-2", SLO)), input));
        assertThrows(InvalidDestinationException.class, () -> logoutClient.validateLogoutResponse(
                context(identityProvider.buildLogoutResponse("logout-1", "https://elsewhere.example.test/slo")), input));
    }

    @Test
    void refusesLogoutRequestForAnotherUserSessionOrAddress() throws Exception {
        SingleLogoutClientImpl logoutClient = new SingleLogoutClientImpl(new BasicConfigurationProvider(configuration), null);
        LoggedUserInput user = new LoggedUserInput(new NameID("jdoe"), "session-1");
        // Accepted when the NameID, session index and destination all match; each following call
        // changes one of the three.
        logoutClient.validateLogoutRequest(context(identityProvider.buildLogoutRequest("jdoe", "session-1", SLO)), user);

        assertThrows(InvalidNameIdException.class, () -> logoutClient.validateLogoutRequest(
                context(identityProvider.buildLogoutRequest("other", "session-1", SLO)), user));
        assertThrows(InvalidSessionIndexException.class, () -> logoutClient.validateLogoutRequest(
                context(identityProvider.buildLogoutRequest("jdoe", "session-2", SLO)), user));
        assertThrows(InvalidDestinationException.class, () -> logoutClient.validateLogoutRequest(
                context(identityProvider.buildLogoutRequest("jdoe", "session-1", "https://elsewhere.example.test/slo")), user));
    }

    @Test
    void refusesLogoutRequestWithoutSingleLogoutService() throws Exception {
        // The configuration has no IdP metadata and SP metadata with only an entity ID, so no
        // single logout service is known and creating the request must fail.
        ClientConfiguration withoutLogout = new ClientConfiguration();
        SpMetadata spMetadata = new SpMetadata();
        spMetadata.setEntityId(SP);
        withoutLogout.setSpMetadata(spMetadata);
        SingleLogoutClientImpl logoutClient = new SingleLogoutClientImpl(new BasicConfigurationProvider(withoutLogout), null);
        assertThrows(MissingSingleLogoutServiceException.class, () -> logoutClient.createLogoutRequest(
                new LogoutRequestInput("logout-1", new NameID("jdoe"), "session-1")));
    }

    @Test
    void refusesSoapAnswerThatIsNotTextXmlOrHoldsTwoElements() throws Exception {
        String twoElements = "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<a xmlns=\"urn:test\"/><b xmlns=\"urn:test\"/></s:Body></s:Envelope>";
        // Port 0 lets the system pick a free port, read back from getAddress; one path answers
        // with a JSON content type, the other with a SOAP body holding two elements.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", exchange -> answer(exchange, "application/json", "{}"));
        server.createContext("/two", exchange -> answer(exchange, "text/xml", twoElements));
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            DefaultHttpSOAPClient soapClient = new DefaultHttpSOAPClient();
            // Each exchange fails before the answer's type would matter, so sending a
            // LogoutRequest while asking for a Response is enough; the exception message names the
            // content type that was received.
            BindingException notXml = assertThrows(BindingException.class, () -> soapClient.send(base + "/json",
                    identityProvider.buildLogoutRequest("jdoe", "session-1", SLO), Response.class));
            assertEquals(true, notXml.getMessage().contains("application/json"));
            BindingException two = assertThrows(BindingException.class, () -> soapClient.send(base + "/two",
                    identityProvider.buildLogoutRequest("jdoe", "session-1", SLO), Response.class));
            assertEquals(true, two.getMessage().startsWith("Multiple elements"));
        } finally {
            // Stopping in finally with no delay frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static void answer(com.sun.net.httpserver.HttpExchange exchange, String contentType, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // The length passed is the UTF-8 byte count, not the character count, so the declared
        // Content-Length matches what is written; closing the body ends the exchange.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Wraps a message object as it stands without parsing, so logout validation sees exactly what
     * the provider built.
     */
    private static <T extends org.opensaml.saml.common.SAMLObject> MessageContext<T> context(T message) {
        MessageContext<T> context = new MessageContext<T>();
        context.setMessage(message);
        return context;
    }

    private static Response response(String inResponseTo) {
        return identityProvider.buildResponse(inResponseTo, ACS, SP, AuthnContext.PPT_AUTHN_CTX);
    }

    private static Response signed(Response response) throws Exception {
        // Signs only the first assertion and returns the same object, so the Response's own
        // attributes stay unsigned.
        identityProvider.sign(response.getAssertions().get(0));
        return response;
    }

    private static byte[] xml(Response response) throws Exception {
        return IdentityProviderStub.toXml(response).getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Goes through XML bytes so parsing and the signature check see the serialized form, just as a
     * message received over a binding would be seen.
     */
    private static SAMLCredential process(Response response, AuthnRequestInput input) throws Exception {
        return client.processAuthnResponse(client.<Response>createMessageContext(xml(response)), input);
    }
}
