/*
 * Tests RequestBuilderImpl by building each kind of SignRequest, checking its enveloped signature
 * and then reading its content with XPath. Each request string goes through verified. That method
 * parses it and checks the signature under OptionalInputs against the public key of the client
 * certificate, using XmlDSigResponseVerifier. It then returns the DOM for the XPath assertions.
 * The key service, the shared builder and the XPath with its prefix map are set up once in setUp
 * and used by all tests. assertCommon checks the parts every request shares, and text reads single
 * values.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.welrotec.ics.rnd.egov.dss.sdk.create.key.JCAKeyStoreSignatureKeyService;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.Constants;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.ConstantsAdES;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.VisibleSignature;
import com.welrotec.ics.rnd.egov.dss.sdk.create.signature.XmlDSigRequestSigner;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.KeyStoreException;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.MapNamespaceContext;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.XmlDSigResponseVerifier;

import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.crypto.KeySelector;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class RequestBuilderImplTest {

    private static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    private static final byte[] DATA = "data to sign".getBytes(StandardCharsets.UTF_8);
    private static final byte[] XML = "<a><b>1</b></a>".getBytes(StandardCharsets.UTF_8);
    /**
     * An empty attribute map. The requests built with it carry no dss:Properties, so the count is
     * 0.
     */
    private static final Map<String, byte[]> NONE = Collections.emptyMap();
    private static final String FORM = ConstantsAdES.SIGNATURE_FORM_URN_BES;

    /**
     * Used to sign requests and to check them: verified and assertCommon both take its signing
     * certificate.
     */
    private static JCAKeyStoreSignatureKeyService keyService;
    private static RequestBuilderImpl builder;
    private static final DocumentHelper helper = new DocumentHelper();
    private static final XPath xpath = XPathFactory.newInstance().newXPath();

    /**
     * The BouncyCastle provider must be registered before the key service is made, because the
     * service asks for the provider named BC.
     */
    @BeforeAll
    static void setUp() {
        Security.addProvider(new BouncyCastleProvider());
        keyService = new JCAKeyStoreSignatureKeyService("BC", "PKCS12",
                RequestBuilderImplTest.class.getResourceAsStream("/client.p12"), "changeit", "client");
        // Client name and consumer URL that assertCommon expects in ClaimedIdentity; the signature
        // method list is checked there too.
        builder = new RequestBuilderImpl(keyService, new XmlDSigRequestSigner(), "urn:test:client", "http://localhost/back");
        builder.setSignatureMethods(Arrays.asList("urn:test:method"));
        // Prefixes used in the XPath expressions. The pades and xades namespace URIs are given
        // literally.
        Map<String, String> namespaces = new HashMap<String, String>();
        namespaces.put("dss", Constants.NAMESPACE_OASIS_DSS_CORE);
        namespaces.put("ds", Constants.NAMESPACE_XML_DSIG);
        namespaces.put("demo", Constants.NAMESPACE_URI_DEMO);
        namespaces.put("ades", ConstantsAdES.NAMESPACE_URI_ADES);
        namespaces.put("pades", "urn:welrotec:names:tc:dss:pades:1.0:schema");
        namespaces.put("xades", "http://uri.etsi.org/01903/v1.3.2#");
        xpath.setNamespaceContext(new MapNamespaceContext(namespaces));
    }

    @Test
    void cmsFromData() throws Exception {
        // With the third argument true, exactly one IncludeEContent element is expected. The data
        // is sent whole as Base64Data with MimeType text/plain.
        Document request = verified(builder.buildCMSSignRequest("r1", DATA, true));
        assertCommon(request, "r1", "urn:welrotec:dss:profiles:demo", Constants.SIGNATURE_TYPE_CMS);
        assertEquals("1", text(request, "count(//dss:OptionalInputs/dss:IncludeEContent)"));
        assertEquals("text/plain", text(request, "//dss:InputDocuments/dss:Document/dss:Base64Data/@MimeType"));
        assertEquals(Base64.toBase64String(DATA), text(request, "//dss:Base64Data"));
    }

    @Test
    void cmsFromHash() throws Exception {
        // The hash bytes 1, 2, 3 give the Base64 text AQID in DigestValue.
        Document request = verified(builder.buildCMSSignRequest("r2", new byte[] {1, 2, 3}, SHA256));
        assertCommon(request, "r2", "urn:welrotec:dss:profiles:demo", Constants.SIGNATURE_TYPE_CMS);
        assertEquals(SHA256, text(request, "//dss:DocumentHash/ds:DigestMethod/@Algorithm"));
        assertEquals("AQID", text(request, "//dss:DocumentHash/ds:DigestValue"));
    }

    @Test
    void pdfWithTemplate() throws Exception {
        // Template and data go Base64-encoded into TemplateWithData, so %PDF becomes JVBERg== and
        // {} becomes e30=.
        Document request = verified(builder.buildPdfWithTemplateSignRequest("r3", "{}".getBytes(), "%PDF".getBytes()));
        assertCommon(request, "r3", "urn:welrotec:dss:profiles:demo", Constants.SIGNATURE_TYPE_PDF_WITH_TEMPLATE);
        assertEquals("JVBERg==", text(request, "//dss:Other/demo:TemplateWithData/demo:Template[@MimeType='application/pdf']"));
        assertEquals("e30=", text(request, "//dss:Other/demo:TemplateWithData/demo:Data[@MimeType='application/json']"));
    }

    @Test
    void cadesFromData() throws Exception {
        // A signed attribute keyed by the signer role URN. For CAdES its value may be plain bytes,
        // and Boss becomes Qm9zcw== in BinaryValue.
        Map<String, byte[]> role = Collections.singletonMap(ConstantsAdES.ATTRIBUTE_URN_SIGNER_ROLE, "Boss".getBytes());
        Document request = verified(builder.buildCAdESSignRequest("r4", DATA, role, FORM, false));
        assertCommon(request, "r4", "urn:welrotec:dss:profiles:cades", Constants.SIGNATURE_TYPE_CMS);
        assertEquals(FORM, text(request, "//dss:OptionalInputs/ades:SignatureForm"));
        assertEquals(ConstantsAdES.ATTRIBUTE_URN_SIGNER_ROLE, text(request, "//dss:SignedProperties/dss:Property/dss:Identifier"));
        assertEquals("Qm9zcw==", text(request, "//dss:Property/dss:Value/ades:RequestedSignerRole/ades:BinaryValue"));
        assertEquals(Base64.toBase64String(DATA), text(request, "//dss:Base64Data"));
    }

    @Test
    void cadesFromHash() throws Exception {
        // With no attributes, no dss:Properties element is written.
        Document request = verified(builder.buildCAdESSignRequest("r5", new byte[] {1, 2, 3}, SHA256, NONE, FORM));
        assertCommon(request, "r5", "urn:welrotec:dss:profiles:cades", Constants.SIGNATURE_TYPE_CMS);
        assertEquals("AQID", text(request, "//dss:DocumentHash/ds:DigestValue"));
        assertEquals("0", text(request, "count(//dss:Properties)"));
    }

    @Test
    void padesWithVisibleSignature() throws Exception {
        // Only the reason and the coordinates are set. The other texts stay null, and
        // includeSigningTime keeps its default of false.
        VisibleSignature visibleSignature = new VisibleSignature();
        visibleSignature.setReason("Approval");
        visibleSignature.setSignatureCoordinates(new VisibleSignature.SignatureCoordinates(10, 20, 110, 70));
        Document basic = verified(builder.buildPAdESBasicSignRequest("r6", "%PDF".getBytes(), NONE, FORM, visibleSignature));
        assertCommon(basic, "r6", "urn:welrotec:dss:profiles:cades", Constants.SIGNATURE_TYPE_PADES_BASIC);
        assertEquals("application/pdf", text(basic, "//dss:Base64Data/@MimeType"));
        assertEquals("Approval", text(basic, "//dss:SignedProperties/dss:Property/dss:Value/pades:VisibleSignatureReason/pades:StringValue"));
        // The field name was never set, so the path gives the empty string; XPath also returns
        // that when the node is missing.
        assertEquals("", text(basic, "//pades:NewField/pades:VisibleSignatureFieldName/pades:StringValue"));
        // The lower Y of the coordinates (10, 20, 110, 70), which is 20, is written as
        // LowerYPosition.
        assertEquals("20", text(basic, "//pades:NewField/pades:VisibleSignaturePosition/pades:LowerYPosition"));
        // Checks that includeSigningTime, left at its default of false, appears as Include false.
        assertEquals("false", text(basic, "//pades:VisibleSignatureTime/pades:Include"));
        // A null visible signature and no attributes give a baseline request with no
        // dss:Properties at all.
        Document baseline = verified(builder.buildPAdESBaselineSignRequest("r7", "%PDF".getBytes(), NONE, FORM, null));
        assertEquals(Constants.SIGNATURE_TYPE_PADES_BASELINE, text(baseline, "//dss:SignatureType"));
        assertEquals("0", text(baseline, "count(//dss:Properties)"));
    }

    @Test
    void xadesDetached() throws Exception {
        // A separate builder with a constant reference generator gives the document1 and
        // reference1 IDs asserted below. The shared builder is left unchanged for the other tests.
        RequestBuilderImpl builder = new RequestBuilderImpl(keyService, new XmlDSigRequestSigner(), "urn:test:client", "http://localhost/back");
        builder.setSignatureMethods(Arrays.asList("urn:test:method"));
        builder.setReferenceStringGenerator(new ConstantReferenceStringGenerator());
        Map<String, byte[]> format = Collections.singletonMap(ConstantsAdES.ATTRIBUTE_URN_DATA_OBJECT_FORMAT,
                "<xades:DataObjectFormat xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\"/>".getBytes());
        Document request = verified(builder.buildXAdESDetachedSignRequest("r8", XML, format, FORM));
        assertCommon(request, "r8", "urn:welrotec:dss:profiles:xades", Constants.SIGNATURE_TYPE_XML);
        // EscapedXML carries the XML as text. Its XPath string value is the unescaped markup.
        assertEquals("<a><b>1</b></a>", text(request, "//dss:Document[@ID='document1']/dss:EscapedXML"));
        // The DocFormat for the document has the reference's RefId, and the DataObjectFormat
        // inside it points to that reference with #reference1.
        assertEquals("#reference1", text(request, "//ades:DocFormat[@WhichDocument='document1'][@RefId='reference1']/xades:DataObjectFormat/@ObjectReference"));
        // The same RefId appears on the SignedReference for document1, which ties the format to
        // the signed reference.
        assertEquals("reference1", text(request, "//dss:SignedReferences/dss:SignedReference[@WhichDocument='document1']/@RefId"));
    }

    @Test
    void xadesEnveloped() throws Exception {
        // With the last argument false, the XPath is sent as XPathFirstChildOf. The document ID is
        // not fixed here, so it is read from the request first.
        Document request = verified(builder.buildXAdESEnvelopedSignRequest("r9", XML, NONE, FORM, "/a/b", false));
        String documentId = text(request, "//dss:InputDocuments/dss:Document/@ID");
        assertEquals("true", text(request, "//dss:SignaturePlacement[@WhichDocument='" + documentId + "']/@CreateEnvelopedSignature"));
        assertEquals("/a/b", text(request, "//dss:SignaturePlacement/dss:XPathFirstChildOf"));
        // With the last argument true, the XPath is sent as XPathAfter instead.
        Document after = verified(builder.buildXAdESEnvelopedSignRequest("r10", XML, NONE, FORM, "/a", true));
        assertEquals("/a", text(after, "//dss:SignaturePlacement/dss:XPathAfter"));
    }

    @Test
    void xadesEnveloping() throws Exception {
        Document request = verified(builder.buildXAdESEnvelopingSignRequest("r11", XML, NONE, FORM));
        String documentId = text(request, "//dss:InputDocuments/dss:Document/@ID");
        assertEquals("true", text(request, "//dss:IncludeObject[@WhichDocument='" + documentId + "']/@createReference"));
        assertEquals(37, text(request, "//dss:IncludeObject/@ObjId").length());
        assertEquals("false", text(request, "//dss:IncludeObject/@hasObjectTagsAndAttributesSet"));
    }

    @Test
    void xadesKeepsNonAsciiTextWhateverTheDefaultCharset() throws Exception {
        // The input is UTF-8 bytes. The assertion passes only if the request keeps é as the same
        // character, whatever the JVM's default charset is.
        byte[] xml = "<a>caf\u00e9</a>".getBytes(StandardCharsets.UTF_8);
        Document request = verified(builder.buildXAdESEnvelopingSignRequest("r13", xml, NONE, FORM));
        assertEquals("<a>caf\u00e9</a>", text(request, "//dss:EscapedXML"));
    }

    @Test
    void requestAlteredAfterSigningFailsToValidate() {
        // The string is changed after signing. The digest then no longer matches, so verified
        // throws ResponseVerifierException.
        String request = builder.buildCMSSignRequest("r12", DATA, false);
        String altered = request.replace(Base64.toBase64String(DATA), Base64.toBase64String("other".getBytes()));
        assertThrows(ResponseVerifierException.class, () -> verified(altered));
    }

    @Test
    void refusesUnexpectedAndMalformedSignedAttributes() {
        // An attribute URN the builder does not know is refused for both CAdES and XAdES.
        Map<String, byte[]> unknown = Collections.singletonMap("urn:test:unknown", "x".getBytes());
        assertThrows(RequestBuilderException.class, () -> builder.buildCAdESSignRequest("e1", DATA, unknown, FORM, false));
        assertThrows(RequestBuilderException.class, () -> builder.buildXAdESDetachedSignRequest("e2", XML, unknown, FORM));
        // For XAdES, the signer role value must be XML; the same plain bytes pass for CAdES in
        // cadesFromData.
        Map<String, byte[]> notXml = Collections.singletonMap(ConstantsAdES.ATTRIBUTE_URN_SIGNER_ROLE, "not xml".getBytes());
        assertThrows(RequestBuilderException.class, () -> builder.buildXAdESEnvelopingSignRequest("e3", XML, notXml, FORM));
    }

    @Test
    void unknownKeyAliasFails() {
        // An alias that is not in the keystore fails when the key service is built, before any
        // request is made.
        assertThrows(KeyStoreException.class, () -> new JCAKeyStoreSignatureKeyService("BC", "PKCS12",
                RequestBuilderImplTest.class.getResourceAsStream("/client.p12"), "changeit", "unknown"));
    }

    /**
     * Parses the request as UTF-8 and checks its signature at the request-signature XPath. The
     * singleton key selector means the signature must verify with the client certificate's public
     * key. Failures come out of verify as an exception, and the parsed DOM is returned for the
     * XPath checks.
     */
    private static Document verified(String request) {
        Document document = helper.parseXML(request.getBytes(StandardCharsets.UTF_8));
        XmlDSigResponseVerifier verifier = new XmlDSigResponseVerifier(helper);
        verifier.setSignatureXPath(Constants.XPATH_REQUEST_SIGNATURE);
        verifier.setKeySelector(KeySelector.singletonKeySelector(keyService.getSigningCertificate().getPublicKey()));
        verifier.verify(document);
        return document;
    }

    /**
     * Checks the fields every request carries: ID, profile, signature type, claimed identity,
     * consumer URL and signature method. It also checks that the KeyInfo certificate is the
     * signing certificate.
     */
    private static void assertCommon(Document request, String requestId, String profile, String signatureType) throws Exception {
        assertEquals(requestId, text(request, "/dss:SignRequest/@RequestID"));
        assertEquals(profile, text(request, "/dss:SignRequest/@Profile"));
        assertEquals(signatureType, text(request, "//dss:OptionalInputs/dss:SignatureType"));
        assertEquals("urn:test:client", text(request, "//dss:ClaimedIdentity/dss:Name"));
        assertEquals("http://localhost/back", text(request, "//dss:ClaimedIdentity/dss:SupportingInfo/demo:SignResponseConsumerURL"));
        assertEquals("urn:test:method", text(request, "//dss:OptionalInputs/demo:SignatureMethods/demo:SignatureMethod"));
        assertEquals(Base64.toBase64String(keyService.getSigningCertificate().getEncoded()),
                text(request, "/dss:SignRequest/dss:OptionalInputs/ds:Signature/ds:KeyInfo/ds:X509Data/ds:X509Certificate")
                        .replaceAll("\\s", ""));
    }

    /**
     * Returns the XPath string value: the empty string when nothing matches, and count() results
     * as text such as 0 or 1.
     */
    private static String text(Document document, String expression) throws Exception {
        return xpath.evaluate(expression, document);
    }
}
