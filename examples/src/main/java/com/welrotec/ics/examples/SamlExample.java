/*
 * Runs the SAML SDK's clients against an IdentityProviderStub, with mock servlet objects on the
 * service provider side and real HttpURLConnection calls carrying each message between the two.
 * Every flow takes the same path: a client writes its message into a MockHttpServletResponse,
 * toIdentityProvider follows the redirect or submits the form it holds, and toServiceProvider
 * turns the provider's 302 or HTML form into the MockHttpServletRequest the client then reads. The
 * constructor wires one ClientConfiguration into every client. main runs the flows in a fixed
 * order because logout and the attribute query reuse the credentials that earlier sign-ons
 * returned.
 */
package com.welrotec.ics.examples;

import com.welrotec.ics.dc.oids.sdk.saml.OmanSingleSignOnClient;
import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthenticationMethod;
import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.AttributeClientImpl;
import com.welrotec.ics.rnd.sdk.saml.SAMLInitializer;
import com.welrotec.ics.rnd.sdk.saml.SingleLogoutClientImpl;
import com.welrotec.ics.rnd.sdk.saml.SingleSignOnClientImpl;
import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.configuration.BasicConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.DigestMethod;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SignatureAlgorithm;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.model.AttributeQueryInput;
import com.welrotec.ics.rnd.sdk.saml.model.AuthenticationMethod;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.LoggedUserInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.LogoutResponseInput;
import com.welrotec.ics.rnd.sdk.saml.model.NameID;
import com.welrotec.ics.rnd.sdk.saml.model.SAMLCredential;
import com.welrotec.ics.rnd.sdk.saml.util.KeyStoreUtils;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;
import com.welrotec.ics.stubs.idp.IdentityProviderStub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.app.VelocityEngine;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.Response;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Plays a web application that uses the SAML SDK: spring-test's mock servlet request and response
 * take the servlet container's part, plain HTTP calls take the browser's, and the identity provider
 * stand-in answers. Runs single sign-on by HTTP-Redirect, by HTTP-POST, answered by artifact, and
 * once through the Oman client, printing each SAMLCredential; then logout started by the SP and by
 * the identity provider, and an attribute query.
 */
public class SamlExample {

    /**
     * Passed both inside each AuthnRequestInput and, through getRelayState, to sendAuthnRequest.
     */
    static final String RELAY_STATE = "/account?tab=profile";

    /**
     * Finds the first form action written exactly as <form action="...; markup with other spacing
     * or quoting makes formAction throw.
     */
    private static final Pattern FORM_ACTION = Pattern.compile("<form action=\"([^\"]*)\"");
    /**
     * Hidden inputs are matched only with type, name and value in that order and double-quoted;
     * any other input is left out of the posted fields.
     */
    private static final Pattern FORM_FIELD = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\"");
    /**
     * Numeric character references: group 1 is x for hexadecimal or empty for decimal, and group 2
     * holds the digits.
     */
    private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&#(x?)([0-9a-fA-F]+);");

    /**
     * Filled by the constructor and shared, through one BasicConfigurationProvider, by all four
     * clients below.
     */
    final ClientConfiguration configuration;
    final SingleSignOnClientImpl singleSignOnClient;
    final OmanSingleSignOnClient omanSingleSignOnClient;
    final SingleLogoutClientImpl singleLogoutClient;
    final AttributeClientImpl attributeClient;

    public static void main(String[] args) throws Exception {
        IdentityProviderStub identityProvider = new IdentityProviderStub(IdentityProviderStub.defaultSettings());
        // Must be running before the constructor fetches the IdP metadata from its URL.
        identityProvider.start();
        try (InputStream spMetadata = SamlExample.class.getResourceAsStream("/saml-sp-metadata.xml")) {
            // The IdP learns the SP from the same resource the constructor loads as SpMetadata, so
            // both sides work from one metadata file.
            identityProvider.addServiceProvider(spMetadata);
            SamlExample example = new SamlExample(identityProvider.getMetadataUrl());
            SingleSignOnClientImpl client = example.singleSignOnClient;
            print("single sign-on, AuthnRequest by HTTP-Redirect",
                    example.signOn(client, newAuthnRequestInput(AuthenticationMethod.PASSWORD), Binding.HTTP_REDIRECT));
            print("single sign-on, AuthnRequest by HTTP-POST",
                    example.signOn(client, newAuthnRequestInput(AuthenticationMethod.OTP), Binding.HTTP_POST));
            // Switched on only for this sign-on and off again below, so the Oman sign-on gets a
            // direct answer; this credential is kept for the SP-started logout.
            identityProvider.setAnswerByArtifact(true);
            SAMLCredential artifactCredential = example.signOn(client, newAuthnRequestInput(AuthenticationMethod.PASSWORD),
                    Binding.HTTP_REDIRECT);
            print("single sign-on, answered by artifact", artifactCredential);
            identityProvider.setAnswerByArtifact(false);

            // OmanAuthnRequestInput is passed where signOn expects an AuthnRequestInput, and the
            // Oman client where it expects a SingleSignOnClientImpl, so both are subclasses of
            // those types.
            OmanAuthnRequestInput omanInput = new OmanAuthnRequestInput(SAMLUtils.generateRequestId(),
                    Collections.singletonList(OmanAuthenticationMethod.OMAN_ID_CARD), RELAY_STATE);
            omanInput.setOmanSpFields("jdoe", "12345678", "KIOSK-7", "Muscat", "PASSPORT_RENEWAL",
                    "Renewal of passport", "+96890000000");
            SAMLCredential omanCredential = example.signOn(example.omanSingleSignOnClient, omanInput, Binding.HTTP_REDIRECT);
            print("Oman single sign-on", omanCredential);

            // The two logouts end different sessions: the first the artifact sign-on's, the second
            // the Oman sign-on's; the attribute query afterwards still names the Oman user.
            System.out.println("== logout started by the SP, session " + artifactCredential.getSessionIndex());
            System.out.println("LogoutResponse validated, status " + example.logout(artifactCredential));
            System.out.println("== logout started by the identity provider, session " + omanCredential.getSessionIndex());
            // This flow begins with a plain GET to the provider's logout URL, and the answer to
            // that GET carries the LogoutRequest to the SP.
            example.answerLogout(identityProvider.getBaseUrl() + IdentityProviderStub.LOGOUT_PATH, omanCredential);
            System.out.println("LogoutRequest validated and answered");
            System.out.println("== attribute query for " + omanCredential.getNameID().getValue());
            for (Map.Entry<String, String> attribute : attributes(
                    example.queryAttributes(omanCredential.getNameID(), "mail", "displayName")).entrySet()) {
                System.out.println(attribute.getKey() + " = " + attribute.getValue());
            }
        } finally {
            // The stub is stopped even when a flow throws.
            identityProvider.stop();
        }
    }

    /**
     * Builds the clients the way the SDK joins them: one configuration provider over the IdP
     * metadata, the SP metadata and the SP key, and a Velocity engine for HTTP-POST.
     */
    public SamlExample(String idpMetadataUrl) throws Exception {
        // Runs before any metadata is parsed or any client is built.
        SAMLInitializer.initialize();
        // Written out in full because org.apache.velocity.app.VelocityEngine is imported under the
        // same simple name; this factory returns an engine of that imported type.
        VelocityEngine velocityEngine = net.shibboleth.utilities.java.support.velocity.VelocityEngine.newVelocityEngine();

        configuration = new ClientConfiguration();
        // The IdP metadata is fetched over HTTP from the running stub, and the stream closes when
        // loading ends.
        try (InputStream in = new URL(idpMetadataUrl).openStream()) {
            configuration.setIdpMetadata(IdpMetadata.load(in));
        }
        try (InputStream in = SamlExample.class.getResourceAsStream("/saml-sp-metadata.xml")) {
            configuration.setSpMetadata(SpMetadata.load(in));
        }
        KeyStore.PrivateKeyEntry key;
        try (InputStream in = SamlExample.class.getResourceAsStream("/saml-sp.p12")) {
            // No alias is given, so the client uses the key entry that loadKeyFromKeyStore picks
            // without one.
            key = KeyStoreUtils.loadKeyFromKeyStore(in, "changeit", KeyStoreUtils.PKCS12);
        }
        SpSigningCredential signingCredential = new SpSigningCredential();
        signingCredential.setCertificate((X509Certificate) key.getCertificate());
        signingCredential.setPrivateKey(key.getPrivateKey());
        signingCredential.setSignatureAlgorithm(SignatureAlgorithm.SHA256_WITH_RSA);
        signingCredential.setDigestMethod(DigestMethod.SHA256);
        configuration.setSpSigningCredential(signingCredential);
        SpCredential encryptingCredential = new SpCredential();
        // The same certificate and private key serve for both signing and encryption.
        encryptingCredential.setCertificate((X509Certificate) key.getCertificate());
        encryptingCredential.setPrivateKey(key.getPrivateKey());
        configuration.setSpEncryptingCredential(encryptingCredential);

        ConfigurationProvider configurationProvider = new BasicConfigurationProvider(configuration);
        singleSignOnClient = new SingleSignOnClientImpl(configurationProvider, velocityEngine);
        omanSingleSignOnClient = new OmanSingleSignOnClient(configurationProvider, velocityEngine);
        singleLogoutClient = new SingleLogoutClientImpl(configurationProvider, velocityEngine);
        // The attribute client takes no Velocity engine: queryAttributes sends the query itself
        // instead of writing it into a servlet response.
        attributeClient = new AttributeClientImpl(configurationProvider);
    }

    static AuthnRequestInput newAuthnRequestInput(AuthenticationMethod method) {
        // Each call gets a new request ID, so no two sign-ons share one.
        return new AuthnRequestInput(SAMLUtils.generateRequestId(), Collections.singletonList(method), RELAY_STATE);
    }

    /**
     * The SP sends the AuthnRequest, the browser carries it to the identity provider and its answer
     * back to the assertion consumer service, where the SP takes the Response.
     */
    public SAMLCredential signOn(SingleSignOnClientImpl client, AuthnRequestInput input, Binding binding) throws Exception {
        MockHttpServletResponse toIdentityProvider = new MockHttpServletResponse();
        // The mock response collects either a redirect URL or an HTML form body; browse reads
        // whichever is set and returns the provider's answer as the SP's incoming request.
        client.sendAuthnRequest(client.createAuthnRequest(input), binding, input.getRelayState(), toIdentityProvider);
        MessageContext<Response> messageContext = client.createMessageContext(browse(toIdentityProvider));
        return client.processAuthnResponse(messageContext, input);
    }

    /**
     * Logout started by the SP: the LogoutRequest goes by HTTP-Redirect to the identity provider,
     * whose LogoutResponse comes back to the SP and is validated. Returns its status code.
     */
    public String logout(SAMLCredential credential) throws Exception {
        // Names the user and session taken from the credential of an earlier sign-on.
        LogoutRequestInput input = new LogoutRequestInput(SAMLUtils.generateRequestId(), credential.getNameID(),
                credential.getSessionIndex());
        MockHttpServletResponse toIdentityProvider = new MockHttpServletResponse();
        singleLogoutClient.sendLogoutRequest(singleLogoutClient.createLogoutRequest(input), Binding.HTTP_REDIRECT,
                toIdentityProvider);
        MessageContext<LogoutResponse> messageContext = singleLogoutClient.createMessageContext(browse(toIdentityProvider));
        // Validated with the same input that built the request; the status returned is the URI
        // value of the top-level StatusCode.
        singleLogoutClient.validateLogoutResponse(messageContext, input);
        return messageContext.getMessage().getStatus().getStatusCode().getValue();
    }

    /**
     * Logout started by the identity provider: the browser brings its LogoutRequest to the SP,
     * which validates it against the logged user and answers with a LogoutResponse by HTTP-Redirect.
     */
    public void answerLogout(String identityProviderLogoutUrl, SAMLCredential credential) throws Exception {
        // openConnection alone sends nothing; the getResponseCode call in toServiceProvider
        // performs the GET and turns the provider's answer into the SP's request.
        MockHttpServletRequest request = toServiceProvider((HttpURLConnection) new URL(identityProviderLogoutUrl).openConnection());
        MessageContext<LogoutRequest> messageContext = singleLogoutClient.createMessageContext(request);
        singleLogoutClient.validateLogoutRequest(messageContext,
                new LoggedUserInput(credential.getNameID(), credential.getSessionIndex()));
        LogoutResponse response = singleLogoutClient.createLogoutResponse(new LogoutResponseInput(
                SAMLUtils.generateRequestId(), messageContext.getMessage().getID(), null, null));
        MockHttpServletResponse toIdentityProvider = new MockHttpServletResponse();
        singleLogoutClient.sendLogoutResponse(response, Binding.HTTP_REDIRECT, toIdentityProvider);
        // The redirect is followed by a GET whose connection keeps HttpURLConnection's default of
        // following further redirects, so the status checked is the last one in the chain;
        // anything but 200 fails.
        int status = toIdentityProvider(toIdentityProvider).getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IllegalStateException("The identity provider refused the LogoutResponse: " + status);
        }
    }

    /**
     * Asks the identity provider's attribute service over SOAP for the named attributes of the user.
     */
    public Response queryAttributes(NameID nameID, String... attributeNames) throws Exception {
        // Each query gets a new ID, and the attribute names are listed in the order given.
        AttributeQueryInput input = new AttributeQueryInput(SAMLUtils.generateRequestId());
        input.setSubject(nameID);
        input.setAttributeNames(Arrays.asList(attributeNames));
        return attributeClient.queryAttributes(attributeClient.createAttributeQuery(input));
    }

    /**
     * Flattens every attribute value of every assertion into one map keyed by attribute name. A
     * later value for the same name replaces an earlier one, so a multi-valued attribute keeps
     * only its last value, while LinkedHashMap keeps the position of first appearance. Values are
     * read as the text of their DOM elements.
     */
    static Map<String, String> attributes(Response response) {
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (Assertion assertion : response.getAssertions()) {
            for (AttributeStatement statement : assertion.getAttributeStatements()) {
                for (Attribute attribute : statement.getAttributes()) {
                    for (XMLObject value : attribute.getAttributeValues()) {
                        attributes.put(attribute.getName(), value.getDOM().getTextContent());
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * The browser's part: follows the SP's redirect or submits its form to the identity provider,
     * then brings the answer back to the SP as the request its servlet container hands it.
     */
    public static MockHttpServletRequest browse(MockHttpServletResponse fromServiceProvider) throws IOException {
        return toServiceProvider(toIdentityProvider(fromServiceProvider));
    }

    static HttpURLConnection toIdentityProvider(MockHttpServletResponse fromServiceProvider) throws IOException {
        HttpURLConnection connection;
        // A redirect URL means the SP used HTTP-Redirect; otherwise the response body holds the
        // HTTP-POST form.
        if (fromServiceProvider.getRedirectedUrl() != null) {
            connection = (HttpURLConnection) new URL(fromServiceProvider.getRedirectedUrl()).openConnection();
        } else {
            // The form is decoded as UTF-8, and its action becomes the POST target.
            String form = new String(fromServiceProvider.getContentAsByteArray(), StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(formAction(form)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            StringBuilder body = new StringBuilder();
            // Only values are URL-encoded, while field names go as they stand; for example, the
            // value abc+/= is sent as abc%2B%2F%3D.
            for (Map.Entry<String, String> field : formFields(form).entrySet()) {
                body.append(body.length() == 0 ? "" : "&").append(field.getKey()).append('=')
                        .append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            // Opening the output stream connects, and writing to it sends the body; the answer is
            // left unread for toServiceProvider.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    static MockHttpServletRequest toServiceProvider(HttpURLConnection connection) throws IOException {
        // Must be off before getResponseCode sends or completes the request; otherwise the
        // connection would follow the provider's 302 to the SP's URL itself instead of handing it
        // over as a mock request.
        connection.setInstanceFollowRedirects(false);
        MockHttpServletRequest request;
        // Only 302 counts as a redirect; every other status is read as an HTML form, and
        // getInputStream throws IOException for error statuses.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            URI location = URI.create(connection.getHeaderField("Location"));
            // Host and port are dropped. The raw query is kept alongside the decoded parameters
            // because the HTTP-Redirect binding signs the query in its encoded form.
            request = new MockHttpServletRequest("GET", location.getPath());
            request.setQueryString(location.getRawQuery());
            // Each pair is split at its first '=' only and then decoded; for example,
            // RelayState=%2Faccount%3Ftab%3Dprofile gives RelayState with the value
            // /account?tab=profile.
            for (String pair : location.getRawQuery().split("&")) {
                String[] nameAndValue = pair.split("=", 2);
                request.addParameter(URLDecoder.decode(nameAndValue[0], "UTF-8"), URLDecoder.decode(nameAndValue[1], "UTF-8"));
            }
        } else {
            // The body is read whole, and the form is posted to the path of its action with its
            // hidden fields as parameters.
            String form = read(connection.getInputStream());
            request = new MockHttpServletRequest("POST", URI.create(formAction(form)).getPath());
            request.setParameters(formFields(form));
        }
        return request;
    }

    static String formAction(String form) {
        Matcher action = FORM_ACTION.matcher(form);
        if (!action.find()) {
            throw new IllegalStateException("No form in the answer: " + form);
        }
        // The action URL sits in an HTML attribute, so it is unescaped as a browser would.
        return unescape(action.group(1));
    }

    static Map<String, String> formFields(String form) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Matcher field = FORM_FIELD.matcher(form); field.find(); ) {
            // A repeated field name keeps its last value; otherwise fields keep their page order.
            fields.put(field.group(1), unescape(field.group(2)));
        }
        return fields;
    }

    /**
     * Undoes the HTML escaping of attribute values, as a browser does.
     */
    static String unescape(String text) {
        Matcher reference = CHARACTER_REFERENCE.matcher(text);
        StringBuffer result = new StringBuffer();
        while (reference.find()) {
            // The radix follows group 1: &#x3a; parses 3a in base 16 to 58, and &#58; parses 58 in
            // base 10, both giving ':'.
            int code = Integer.parseInt(reference.group(2), reference.group(1).isEmpty() ? 10 : 16);
            // quoteReplacement stops a '$' or '\' in the replacement from being read as a group
            // reference.
            reference.appendReplacement(result, Matcher.quoteReplacement(String.valueOf((char) code)));
        }
        reference.appendTail(result);
        // &amp; is replaced last, so &amp;lt; turns into the text &lt; rather than into <.
        return result.toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads stays whole; the loop ends when read returns -1, and the try closes
            // the stream.
            for (int count; (count = input.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    static void print(String title, SAMLCredential credential) {
        System.out.println("== " + title);
        System.out.println("NameID:                " + credential.getNameID().getValue());
        System.out.println("session index:         " + credential.getSessionIndex());
        System.out.println("attributes:            " + credential.getAttributes());
        System.out.println("IdP entity id:         " + credential.getIdpEntityID());
        System.out.println("authentication method: " + credential.getAuthenticationMethod().getUri());
    }
}
