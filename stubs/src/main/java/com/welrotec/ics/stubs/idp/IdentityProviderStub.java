/*
 * Serves SAML over a JDK HttpServer with OpenSAML objects. start binds the server and maps each
 * path to a handler wrapped in handle, which turns any exception into a 500 answer and closes the
 * exchange in every case. singleSignOn builds and signs a Response and keeps its assertion in
 * lastSession. It answers either with a POST form or with an artifact that stays in artifacts
 * until resolveArtifact removes it. startLogout reads lastSession, and both logout paths look up
 * SP endpoints in serviceProviders, which addServiceProvider fills. getBaseUrl, and so the
 * metadata, need start to have run first.
 */
package com.welrotec.ics.stubs.idp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.xml.SerializeSupport;

import org.joda.time.DateTime;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.common.SignableSAMLObject;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.ArtifactResolve;
import org.opensaml.saml.saml2.core.ArtifactResponse;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeQuery;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.LogoutRequest;
import org.opensaml.saml.saml2.core.LogoutResponse;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.SessionIndex;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.StatusResponseType;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml.saml2.metadata.ArtifactResolutionService;
import org.opensaml.saml.saml2.metadata.AttributeAuthorityDescriptor;
import org.opensaml.saml.saml2.metadata.AttributeService;
import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml.saml2.metadata.SingleSignOnService;
import org.opensaml.security.credential.UsageType;
import org.opensaml.security.x509.BasicX509Credential;
import org.opensaml.soap.soap11.Body;
import org.opensaml.soap.soap11.Envelope;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.keyinfo.KeyInfoGenerator;
import org.opensaml.xmlsec.keyinfo.impl.X509KeyInfoGeneratorFactory;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureSupport;

/**
 * Stand-in for the SAML 2.0 identity provider, a sign-in service that can't be had here. Written
 * with OpenSAML directly. An HTTP server on this machine (host and port from its settings) that
 * serves its metadata, answers AuthnRequests (HTTP-Redirect or HTTP-POST) for the one user of its
 * settings with a signed assertion, by an auto-submitting HTTP-POST form or, when set to, by an
 * artifact that it resolves over SOAP. It answers LogoutRequests by HTTP-Redirect, starts the logout
 * of the last session it opened, and answers AttributeQueries over SOAP. Where a message carries no
 * address of its own it takes it from the SP metadata it is given. Its signing key ships with it.
 */
public class IdentityProviderStub {

    public static final String METADATA_PATH = "/metadata";
    public static final String SSO_PATH = "/sso";
    public static final String SLO_PATH = "/slo";
    public static final String ARTIFACT_PATH = "/artifact";
    public static final String ATTRIBUTE_PATH = "/attributes";
    public static final String LOGOUT_PATH = "/logout";
    public static final int ARTIFACT_ENDPOINT_INDEX = 1;

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties settings;
    private final String entityId;
    private final BasicX509Credential credential;
    private final Map<String, Response> artifacts = new ConcurrentHashMap<String, Response>();
    private final Map<String, SPSSODescriptor> serviceProviders = new ConcurrentHashMap<String, SPSSODescriptor>();
    private volatile Assertion lastSession;
    private HttpServer server;
    private volatile boolean answerByArtifact;

    public IdentityProviderStub(Properties settings) throws Exception {
        InitializationService.initialize();
        this.settings = settings;
        this.entityId = settings.getProperty("entityId");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = settings.getProperty("keystorePassword").toCharArray();
        try (InputStream in = IdentityProviderStub.class.getResourceAsStream(settings.getProperty("keystore"))) {
            keyStore.load(in, password);
        }
        String alias = settings.getProperty("keyAlias");
        this.credential = new BasicX509Credential((X509Certificate) keyStore.getCertificate(alias),
                (PrivateKey) keyStore.getKey(alias, password));
    }

    /**
     * The settings that ship with the stand-in (idp-stub.properties).
     */
    public static Properties defaultSettings() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = IdentityProviderStub.class.getResourceAsStream("/idp-stub.properties")) {
            properties.load(in);
        }
        return properties;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(settings.getProperty("host"),
                Integer.parseInt(settings.getProperty("port"))), 0);
        server.createContext(METADATA_PATH, exchange -> handle(exchange, () -> answer(exchange, 200,
                "application/samlmetadata+xml", toXml(buildMetadata()))));
        server.createContext(SSO_PATH, exchange -> handle(exchange, () -> singleSignOn(exchange)));
        server.createContext(ARTIFACT_PATH, exchange -> handle(exchange, () -> resolveArtifact(exchange)));
        server.createContext(SLO_PATH, exchange -> handle(exchange, () -> singleLogout(exchange)));
        server.createContext(LOGOUT_PATH, exchange -> handle(exchange, () -> startLogout(exchange)));
        server.createContext(ATTRIBUTE_PATH, exchange -> handle(exchange, () -> queryAttributes(exchange)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String getBaseUrl() {
        return "http://" + settings.getProperty("host") + ":" + server.getAddress().getPort();
    }

    public String getMetadataUrl() {
        return getBaseUrl() + METADATA_PATH;
    }

    public String getEntityId() {
        return entityId;
    }

    /**
     * Makes an SP known by its metadata, whose single logout service is where logout messages go.
     */
    public void addServiceProvider(InputStream metadata) throws Exception {
        EntityDescriptor descriptor = (EntityDescriptor) XMLObjectSupport.unmarshallFromInputStream(
                XMLObjectProviderRegistrySupport.getParserPool(), metadata);
        serviceProviders.put(descriptor.getEntityID(), descriptor.getSPSSODescriptor(SAMLConstants.SAML20P_NS));
    }

    /**
     * When set, single sign-on is answered by a redirect that carries an artifact instead of an
     * HTTP-POST form.
     */
    public void setAnswerByArtifact(boolean answerByArtifact) {
        this.answerByArtifact = answerByArtifact;
    }

    private interface Action {
        void run() throws Exception;
    }

    private static void handle(HttpExchange exchange, Action action) throws IOException {
        try {
            action.run();
        } catch (Exception e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void singleSignOn(HttpExchange exchange) throws Exception {
        Map<String, String> parameters = parameters(exchange);
        AuthnRequest request = (AuthnRequest) decodeMessage(parameters.get("SAMLRequest"),
                "GET".equals(exchange.getRequestMethod()));
        if (request.getExtensions() != null) {
            for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
                System.out.println("IdP stand-in: extension " + extension.getElementQName().getPrefix() + ":"
                        + extension.getElementQName().getLocalPart() + " = " + extension.getDOM().getTextContent());
            }
        }
        // Nothing here signs a user in or checks the request's signature. The assertion is always
        // for the user of the settings and claims whichever class the request asked for first,
        // whereas a real identity provider authenticates the user before it answers.
        String classRef = AuthnContext.PPT_AUTHN_CTX;
        if (request.getRequestedAuthnContext() != null && !request.getRequestedAuthnContext().getAuthnContextClassRefs().isEmpty()) {
            classRef = request.getRequestedAuthnContext().getAuthnContextClassRefs().get(0).getAuthnContextClassRef();
        }
        String acs = request.getAssertionConsumerServiceURL();
        Response response = buildResponse(request.getID(), acs, request.getIssuer().getValue(), classRef);
        sign(response.getAssertions().get(0));
        // Only the latest assertion is kept, for whichever SP it was issued to. Neither logout
        // path clears it, so startLogout always targets the most recent sign-on, unlike an
        // identity provider that tracks sessions per user.
        lastSession = response.getAssertions().get(0);
        String relayState = parameters.get("RelayState");
        if (answerByArtifact) {
            String artifact = newArtifact();
            artifacts.put(artifact, response);
            String location = acs + "?SAMLart=" + URLEncoder.encode(artifact, "UTF-8")
                    + (relayState == null ? "" : "&RelayState=" + URLEncoder.encode(relayState, "UTF-8"));
            exchange.getResponseHeaders().set("Location", location);
            answer(exchange, 302, "text/plain", "");
        } else {
            answer(exchange, 200, "text/html", postForm(acs, "SAMLResponse", response, relayState));
        }
    }

    private void resolveArtifact(HttpExchange exchange) throws Exception {
        Envelope envelope = (Envelope) XMLObjectSupport.unmarshallFromInputStream(
                XMLObjectProviderRegistrySupport.getParserPool(), exchange.getRequestBody());
        ArtifactResolve resolve = (ArtifactResolve) envelope.getBody().getUnknownXMLObjects().get(0);
        ArtifactResponse artifactResponse = build(ArtifactResponse.DEFAULT_ELEMENT_NAME);
        initialize(artifactResponse, resolve.getID(), null);
        artifactResponse.setMessage(artifacts.remove(resolve.getArtifact().getArtifact()));
        answerSoap(exchange, artifactResponse);
    }

    private void singleLogout(HttpExchange exchange) throws Exception {
        Map<String, String> parameters = parameters(exchange);
        if (parameters.containsKey("SAMLResponse")) {
            LogoutResponse response = (LogoutResponse) decodeMessage(parameters.get("SAMLResponse"), true);
            System.out.println("IdP stand-in: LogoutResponse from " + response.getIssuer().getValue() + " in response to "
                    + response.getInResponseTo() + ": " + response.getStatus().getStatusCode().getValue());
            answer(exchange, 200, "text/plain", "Logged out");
            return;
        }
        LogoutRequest request = (LogoutRequest) decodeMessage(parameters.get("SAMLRequest"), true);
        SingleLogoutService logoutService = logoutService(request.getIssuer().getValue());
        String location = logoutService.getResponseLocation() != null ? logoutService.getResponseLocation()
                : logoutService.getLocation();
        // The answer is a Success LogoutResponse, but no session is ended here; lastSession stays
        // as it was.
        redirect(exchange, location, "SAMLResponse", buildLogoutResponse(request.getID(), location), parameters.get("RelayState"));
    }

    private void startLogout(HttpExchange exchange) throws Exception {
        Assertion session = lastSession;
        String serviceProvider = session.getConditions().getAudienceRestrictions().get(0).getAudiences().get(0).getAudienceURI();
        String location = logoutService(serviceProvider).getLocation();
        redirect(exchange, location, "SAMLRequest", buildLogoutRequest(session.getSubject().getNameID().getValue(),
                session.getAuthnStatements().get(0).getSessionIndex(), location), null);
    }

    private void queryAttributes(HttpExchange exchange) throws Exception {
        Envelope envelope = (Envelope) XMLObjectSupport.unmarshallFromInputStream(
                XMLObjectProviderRegistrySupport.getParserPool(), exchange.getRequestBody());
        AttributeQuery query = (AttributeQuery) envelope.getBody().getUnknownXMLObjects().get(0);
        List<String> names = new ArrayList<String>();
        for (Attribute attribute : query.getAttributes()) {
            names.add(attribute.getName());
        }
        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        initialize(response, query.getID(), null);
        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID(newId());
        assertion.setIssueInstant(new DateTime());
        assertion.setIssuer(issuer());
        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        // The attributes come from the settings whatever NameID the query names, so an unknown
        // subject still gets them with a Success status, whereas a SAML 2.0 attribute authority
        // can answer such a query with the UnknownPrincipal status.
        nameId.setValue(query.getSubject().getNameID().getValue());
        subject.setNameID(nameId);
        assertion.setSubject(subject);
        assertion.getAttributeStatements().add(userAttributes(names));
        response.getAssertions().add(assertion);
        answerSoap(exchange, response);
    }

    private SingleLogoutService logoutService(String serviceProvider) {
        SPSSODescriptor descriptor = serviceProviders.get(serviceProvider);
        if (descriptor == null || descriptor.getSingleLogoutServices().isEmpty()) {
            throw new IllegalStateException("No single logout service known for " + serviceProvider);
        }
        return descriptor.getSingleLogoutServices().get(0);
    }

    /**
     * A LogoutRequest for the user's session, to the SP's single logout service.
     */
    public LogoutRequest buildLogoutRequest(String nameIdValue, String sessionIndexValue, String destination) {
        LogoutRequest request = build(LogoutRequest.DEFAULT_ELEMENT_NAME);
        request.setID(newId());
        request.setIssueInstant(new DateTime());
        request.setIssuer(issuer());
        request.setDestination(destination);
        NameID nameId = userNameId();
        nameId.setValue(nameIdValue);
        request.setNameID(nameId);
        SessionIndex sessionIndex = build(SessionIndex.DEFAULT_ELEMENT_NAME);
        sessionIndex.setSessionIndex(sessionIndexValue);
        request.getSessionIndexes().add(sessionIndex);
        return request;
    }

    /**
     * A successful LogoutResponse to the SP's LogoutRequest.
     */
    public LogoutResponse buildLogoutResponse(String inResponseTo, String destination) {
        LogoutResponse response = build(LogoutResponse.DEFAULT_ELEMENT_NAME);
        initialize(response, inResponseTo, destination);
        return response;
    }

    /**
     * A Response to the request for the user of the settings, with an assertion that is not signed
     * yet.
     */
    public Response buildResponse(String inResponseTo, String acs, String audienceUri, String authnContextClassRef) {
        DateTime now = new DateTime();
        Response response = build(Response.DEFAULT_ELEMENT_NAME);
        initialize(response, inResponseTo, acs);

        Assertion assertion = build(Assertion.DEFAULT_ELEMENT_NAME);
        assertion.setID(newId());
        assertion.setIssueInstant(now);
        assertion.setIssuer(issuer());

        SubjectConfirmationData confirmationData = build(SubjectConfirmationData.DEFAULT_ELEMENT_NAME);
        confirmationData.setInResponseTo(inResponseTo);
        confirmationData.setRecipient(acs);
        confirmationData.setNotOnOrAfter(now.plusMinutes(5));
        SubjectConfirmation confirmation = build(SubjectConfirmation.DEFAULT_ELEMENT_NAME);
        confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
        confirmation.setSubjectConfirmationData(confirmationData);
        Subject subject = build(Subject.DEFAULT_ELEMENT_NAME);
        subject.setNameID(userNameId());
        subject.getSubjectConfirmations().add(confirmation);
        assertion.setSubject(subject);

        Audience audience = build(Audience.DEFAULT_ELEMENT_NAME);
        audience.setAudienceURI(audienceUri);
        AudienceRestriction restriction = build(AudienceRestriction.DEFAULT_ELEMENT_NAME);
        restriction.getAudiences().add(audience);
        Conditions conditions = build(Conditions.DEFAULT_ELEMENT_NAME);
        conditions.setNotBefore(now);
        conditions.setNotOnOrAfter(now.plusMinutes(5));
        conditions.getAudienceRestrictions().add(restriction);
        assertion.setConditions(conditions);

        AuthnContextClassRef classRef = build(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
        classRef.setAuthnContextClassRef(authnContextClassRef);
        AuthnContext authnContext = build(AuthnContext.DEFAULT_ELEMENT_NAME);
        authnContext.setAuthnContextClassRef(classRef);
        AuthnStatement authnStatement = build(AuthnStatement.DEFAULT_ELEMENT_NAME);
        authnStatement.setAuthnInstant(now);
        authnStatement.setSessionIndex(newId());
        authnStatement.setAuthnContext(authnContext);
        assertion.getAuthnStatements().add(authnStatement);

        assertion.getAttributeStatements().add(userAttributes(null));
        response.getAssertions().add(assertion);
        return response;
    }

    /**
     * Signs with the stand-in's key (RSA-SHA256, exclusive canonicalization, its certificate in
     * KeyInfo).
     */
    public void sign(SignableSAMLObject object) throws Exception {
        X509KeyInfoGeneratorFactory keyInfoGeneratorFactory = new X509KeyInfoGeneratorFactory();
        keyInfoGeneratorFactory.setEmitEntityCertificate(true);
        SignatureSigningParameters parameters = new SignatureSigningParameters();
        parameters.setSigningCredential(credential);
        parameters.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        parameters.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        parameters.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        parameters.setKeyInfoGenerator(keyInfoGeneratorFactory.newInstance());
        SignatureSupport.signObject(object, parameters);
    }

    public static String toXml(XMLObject object) throws Exception {
        return SerializeSupport.nodeToString(XMLObjectSupport.marshall(object));
    }

    private EntityDescriptor buildMetadata() throws Exception {
        String base = getBaseUrl();
        EntityDescriptor descriptor = build(EntityDescriptor.DEFAULT_ELEMENT_NAME);
        descriptor.setEntityID(entityId);

        IDPSSODescriptor idp = build(IDPSSODescriptor.DEFAULT_ELEMENT_NAME);
        idp.addSupportedProtocol(SAMLConstants.SAML20P_NS);
        KeyDescriptor keyDescriptor = build(KeyDescriptor.DEFAULT_ELEMENT_NAME);
        keyDescriptor.setUse(UsageType.SIGNING);
        X509KeyInfoGeneratorFactory keyInfoGeneratorFactory = new X509KeyInfoGeneratorFactory();
        keyInfoGeneratorFactory.setEmitEntityCertificate(true);
        KeyInfoGenerator keyInfoGenerator = keyInfoGeneratorFactory.newInstance();
        keyDescriptor.setKeyInfo(keyInfoGenerator.generate(credential));
        idp.getKeyDescriptors().add(keyDescriptor);
        ArtifactResolutionService artifactService = build(ArtifactResolutionService.DEFAULT_ELEMENT_NAME);
        artifactService.setBinding(SAMLConstants.SAML2_SOAP11_BINDING_URI);
        artifactService.setLocation(base + ARTIFACT_PATH);
        artifactService.setIndex(ARTIFACT_ENDPOINT_INDEX);
        idp.getArtifactResolutionServices().add(artifactService);
        SingleLogoutService logoutService = build(SingleLogoutService.DEFAULT_ELEMENT_NAME);
        logoutService.setBinding(SAMLConstants.SAML2_REDIRECT_BINDING_URI);
        logoutService.setLocation(base + SLO_PATH);
        idp.getSingleLogoutServices().add(logoutService);
        for (String binding : new String[] {SAMLConstants.SAML2_REDIRECT_BINDING_URI, SAMLConstants.SAML2_POST_BINDING_URI}) {
            SingleSignOnService ssoService = build(SingleSignOnService.DEFAULT_ELEMENT_NAME);
            ssoService.setBinding(binding);
            ssoService.setLocation(base + SSO_PATH);
            idp.getSingleSignOnServices().add(ssoService);
        }
        descriptor.getRoleDescriptors().add(idp);

        AttributeAuthorityDescriptor authority = build(AttributeAuthorityDescriptor.DEFAULT_ELEMENT_NAME);
        authority.addSupportedProtocol(SAMLConstants.SAML20P_NS);
        AttributeService attributeService = build(AttributeService.DEFAULT_ELEMENT_NAME);
        attributeService.setBinding(SAMLConstants.SAML2_SOAP11_BINDING_URI);
        attributeService.setLocation(base + ATTRIBUTE_PATH);
        authority.getAttributeServices().add(attributeService);
        descriptor.getRoleDescriptors().add(authority);
        return descriptor;
    }

    private void initialize(StatusResponseType response, String inResponseTo, String destination) {
        response.setID(newId());
        response.setIssueInstant(new DateTime());
        response.setInResponseTo(inResponseTo);
        response.setDestination(destination);
        response.setIssuer(issuer());
        StatusCode statusCode = build(StatusCode.DEFAULT_ELEMENT_NAME);
        statusCode.setValue(StatusCode.SUCCESS);
        Status status = build(Status.DEFAULT_ELEMENT_NAME);
        status.setStatusCode(statusCode);
        response.setStatus(status);
    }

    private Issuer issuer() {
        Issuer issuer = build(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(entityId);
        return issuer;
    }

    private NameID userNameId() {
        NameID nameId = build(NameID.DEFAULT_ELEMENT_NAME);
        nameId.setFormat(NameID.UNSPECIFIED);
        nameId.setValue(settings.getProperty("user.nameId"));
        return nameId;
    }

    /**
     * The user's attributes of the settings; only the named ones when names are given.
     */
    private AttributeStatement userAttributes(Collection<String> names) {
        AttributeStatement statement = build(AttributeStatement.DEFAULT_ELEMENT_NAME);
        for (String key : settings.stringPropertyNames()) {
            String name = key.startsWith("user.attribute.") ? key.substring("user.attribute.".length()) : null;
            if (name == null || (names != null && !names.isEmpty() && !names.contains(name))) {
                continue;
            }
            Attribute attribute = build(Attribute.DEFAULT_ELEMENT_NAME);
            attribute.setName(name);
            XSString value = (XSString) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(XSString.TYPE_NAME)
                    .buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
            value.setValue(settings.getProperty(key));
            attribute.getAttributeValues().add(value);
            statement.getAttributes().add(attribute);
        }
        return statement;
    }

    /**
     * A SAML 2.0 type 0x0004 artifact: type code, endpoint index, source id (SHA-1 of the entity
     * id) and a random message handle.
     */
    private String newArtifact() throws Exception {
        ByteArrayOutputStream artifact = new ByteArrayOutputStream();
        artifact.write(new byte[] {0, 4, (byte) (ARTIFACT_ENDPOINT_INDEX >> 8), (byte) ARTIFACT_ENDPOINT_INDEX});
        artifact.write(MessageDigest.getInstance("SHA-1").digest(entityId.getBytes(StandardCharsets.UTF_8)));
        byte[] handle = new byte[20];
        RANDOM.nextBytes(handle);
        artifact.write(handle);
        return Base64.getEncoder().encodeToString(artifact.toByteArray());
    }

    static String newId() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder id = new StringBuilder("_");
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        return id.toString();
    }

    @SuppressWarnings("unchecked")
    static <T extends XMLObject> T build(QName name) {
        return (T) XMLObjectProviderRegistrySupport.getBuilderFactory().getBuilder(name).buildObject(name);
    }

    /**
     * A message of a front-channel binding: Base64, and DEFLATE-compressed under HTTP-Redirect.
     */
    static XMLObject decodeMessage(String encoded, boolean deflated) throws Exception {
        InputStream in = new ByteArrayInputStream(Base64.getMimeDecoder().decode(encoded));
        if (deflated) {
            in = new InflaterInputStream(in, new Inflater(true));
        }
        return XMLObjectSupport.unmarshallFromInputStream(XMLObjectProviderRegistrySupport.getParserPool(), in);
    }

    /**
     * Sends a message by the HTTP-Redirect binding: DEFLATE-compressed, Base64 and URL-encoded.
     */
    private static void redirect(HttpExchange exchange, String location, String name, XMLObject message, String relayState)
            throws Exception {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFLATED, true))) {
            out.write(toXml(message).getBytes(StandardCharsets.UTF_8));
        }
        String url = location + (location.contains("?") ? "&" : "?") + name + "="
                + URLEncoder.encode(Base64.getEncoder().encodeToString(deflated.toByteArray()), "UTF-8")
                + (relayState == null ? "" : "&RelayState=" + URLEncoder.encode(relayState, "UTF-8"));
        exchange.getResponseHeaders().set("Location", url);
        answer(exchange, 302, "text/plain", "");
    }

    /**
     * The auto-submitting form of the HTTP-POST binding.
     */
    static String postForm(String action, String name, XMLObject message, String relayState) throws Exception {
        String encoded = Base64.getEncoder().encodeToString(toXml(message).getBytes(StandardCharsets.UTF_8));
        return "<!DOCTYPE html><html><body onload=\"document.forms[0].submit()\"><form action=\"" + escape(action)
                + "\" method=\"post\">" + (relayState == null ? "" : "<input type=\"hidden\" name=\"RelayState\" value=\""
                + escape(relayState) + "\"/>") + "<input type=\"hidden\" name=\"" + name + "\" value=\"" + encoded
                + "\"/></form></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static Map<String, String> parameters(HttpExchange exchange) throws IOException {
        String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    parameters.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
                }
            }
        }
        return parameters;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    static void answerSoap(HttpExchange exchange, XMLObject message) throws Exception {
        Body body = build(Body.DEFAULT_ELEMENT_NAME);
        body.getUnknownXMLObjects().add(message);
        Envelope envelope = build(Envelope.DEFAULT_ELEMENT_NAME);
        envelope.setBody(body);
        answer(exchange, 200, "text/xml; charset=UTF-8", toXml(envelope));
    }

    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
