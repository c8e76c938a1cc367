/*
 * Runs the sign-on, logout and attribute-query flows of SamlExample against one
 * IdentityProviderStub HTTP server that every test shares. setUp starts the server, registers the
 * SP metadata resource with it and points the example at the server's metadata URL; tearDown stops
 * it. The sign-on tests check the credential the example returns, while the logout and query tests
 * first sign on through the redirect binding to get a credential or NameID.
 */
package com.welrotec.ics.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.model.AuthenticationMethod;
import com.welrotec.ics.rnd.sdk.saml.model.SAMLCredential;
import com.welrotec.ics.stubs.idp.IdentityProviderStub;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.opensaml.saml.saml2.core.StatusCode;

/**
 * Single sign-on, single logout and the attribute query through the SDK as the example joins it,
 * with the identity provider stand-in.
 */
class SamlExampleTest {

    private static IdentityProviderStub identityProvider;
    private static SamlExample example;

    @BeforeAll
    static void setUp() throws Exception {
        identityProvider = new IdentityProviderStub(IdentityProviderStub.defaultSettings());
        identityProvider.start();
        // The stub sends logout messages to the single logout service named in this metadata;
        // without it, the stub answers both logout flows with status 500.
        try (InputStream spMetadata = SamlExample.class.getResourceAsStream("/saml-sp-metadata.xml")) {
            identityProvider.addServiceProvider(spMetadata);
        }
        // The server must already be running here, because the metadata URL is built from the port
        // the running server is bound to.
        example = new SamlExample(identityProvider.getMetadataUrl());
    }

    @AfterAll
    static void tearDown() {
        identityProvider.stop();
    }

    @Test
    void signsOnOverHttpRedirect() throws Exception {
        assertCredential(example.signOn(example.singleSignOnClient,
                SamlExample.newAuthnRequestInput(AuthenticationMethod.PASSWORD), Binding.HTTP_REDIRECT), AuthenticationMethod.PASSWORD);
    }

    @Test
    void signsOnOverHttpPost() throws Exception {
        assertCredential(example.signOn(example.singleSignOnClient,
                SamlExample.newAuthnRequestInput(AuthenticationMethod.OTP), Binding.HTTP_POST), AuthenticationMethod.OTP);
    }

    @Test
    void signsOnAnsweredByArtifact() throws Exception {
        // The flag lives on the shared server, so the finally block resets it for whichever test
        // runs next. While it is set, the answer comes back as an artifact redirect that the
        // example has to resolve over SOAP.
        identityProvider.setAnswerByArtifact(true);
        try {
            assertCredential(example.signOn(example.singleSignOnClient,
                    SamlExample.newAuthnRequestInput(AuthenticationMethod.PASSWORD), Binding.HTTP_POST), AuthenticationMethod.PASSWORD);
        } finally {
            identityProvider.setAnswerByArtifact(false);
        }
    }

    @Test
    void logsOutStartedByServiceProvider() throws Exception {
        SAMLCredential credential = signOn();
        assertEquals(StatusCode.SUCCESS, example.logout(credential));
    }

    @Test
    void answersLogoutStartedByIdentityProvider() throws Exception {
        SAMLCredential credential = signOn();
        // There is no assertion: the test passes when answerLogout completes without throwing.
        example.answerLogout(identityProvider.getBaseUrl() + IdentityProviderStub.LOGOUT_PATH, credential);
    }

    @Test
    void queriesNamedAttributes() throws Exception {
        // Only mail is requested, and the stub returns just the named attributes, so the map holds
        // that one entry.
        assertEquals(Collections.singletonMap("mail", "jdoe@example.test"),
                SamlExample.attributes(example.queryAttributes(signOn().getNameID(), "mail")));
    }

    private static SAMLCredential signOn() throws Exception {
        return example.signOn(example.singleSignOnClient,
                SamlExample.newAuthnRequestInput(AuthenticationMethod.PASSWORD), Binding.HTTP_REDIRECT);
    }

    /**
     * The expected values come from the stub's default settings. The method comes back as
     * requested because the stub copies the first requested authentication context class into the
     * assertion.
     */
    private static void assertCredential(SAMLCredential credential, AuthenticationMethod method) {
        assertEquals("jdoe", credential.getNameID().getValue());
        assertEquals(Arrays.asList("jdoe@example.test"), credential.getAttributes().get("mail"));
        assertEquals(identityProvider.getEntityId(), credential.getIdpEntityID());
        assertEquals(method, credential.getAuthenticationMethod());
    }
}
