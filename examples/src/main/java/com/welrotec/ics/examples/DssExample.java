/*
 * Uses one RequestBuilder, made from a PKCS12 client key and an XML-DSig request signer, to build
 * each kind of SignRequest the builder offers and print them in build order. main then sends two
 * requests to a DssServiceStub: a separately built CMS request and a hand-written request with
 * empty input documents. Each answer goes to a ResponseParser whose trust store holds the stub's
 * certificate, and print(DSSResult) shows whichever result type comes back. The BouncyCastle
 * provider is registered first because the key service is created under the provider name "BC".
 */
package com.welrotec.ics.examples;

import com.welrotec.ics.rnd.egov.dss.sdk.create.api.RequestBuilder;
import com.welrotec.ics.rnd.egov.dss.sdk.create.api.RequestBuilderImpl;
import com.welrotec.ics.rnd.egov.dss.sdk.create.key.JCAKeyStoreSignatureKeyService;
import com.welrotec.ics.rnd.egov.dss.sdk.create.key.SignatureKeyService;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.ConstantsAdES;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.VisibleSignature;
import com.welrotec.ics.rnd.egov.dss.sdk.create.signature.XmlDSigRequestSigner;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResult;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResultSuccess;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.api.DefaultResponseParserFactory;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.api.ResponseParser;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.SimpleTrustStore;
import com.welrotec.ics.stubs.dss.DssServiceStub;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Plays the caller of the DSS SDK: loads its signing key, builds one signed SignRequest of each
 * kind and prints them, then has the DSS service stand-in answer the CMS request and a request
 * without an input document, and parses and verifies both answers.
 */
public class DssExample {

    /**
     * XML Encryption identifier of SHA-256, sent with the precomputed hash so that the hash-based
     * requests name the digest that produced it.
     */
    static final String SHA256 = "http://www.w3.org/2001/04/xmlenc#sha256";
    static final byte[] TEXT = "Text to be signed".getBytes(StandardCharsets.UTF_8);
    /**
     * A minimal PDF body: the header, one catalog object, a trailer whose Root points to that
     * object, and the end-of-file marker.
     */
    static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
            .getBytes(StandardCharsets.UTF_8);
    static final byte[] XML = "<invoice><amount>100</amount></invoice>".getBytes(StandardCharsets.UTF_8);

    public static void main(String[] args) throws Exception {
        // Must run before createRequestBuilder, which asks for the key service under this
        // provider's name.
        Security.addProvider(new BouncyCastleProvider());
        RequestBuilder requestBuilder = createRequestBuilder();
        for (Map.Entry<String, String> request : buildRequests(requestBuilder).entrySet()) {
            System.out.println("== " + request.getKey());
            System.out.println(request.getValue());
        }

        DssServiceStub dssService = new DssServiceStub();
        SimpleTrustStore trustStore = new SimpleTrustStore();
        // The trust store handed to the parser holds a single certificate, the stub's own.
        trustStore.setCertificate(dssService.getCertificate());
        ResponseParser responseParser = DefaultResponseParserFactory.getResponseParser(trustStore, null);

        // Built again rather than taken from the printed map, with its own request ID, and passed
        // as text to the stub's sign method.
        String cmsRequest = requestBuilder.buildCMSSignRequest("cms-to-service", TEXT, true);
        print(responseParser.parseAndGetResult(dssService.sign(cmsRequest)));
        // Written by hand instead of through the builder, so it carries no signature and no
        // document in InputDocuments; whatever result class the parser returns for it is printed.
        String emptyRequest = "<dss:SignRequest xmlns:dss=\"urn:oasis:names:tc:dss:1.0:core:schema\" RequestID=\"empty\">"
                + "<dss:OptionalInputs/><dss:InputDocuments/></dss:SignRequest>";
        print(responseParser.parseAndGetResult(dssService.sign(emptyRequest)));
    }

    /**
     * Printing the concrete class name shows which DSSResult subtype came back; only a
     * DSSResultSuccess has document data, and its length is printed as the signature length.
     */
    static void print(DSSResult result) {
        System.out.println("== " + result.getClass().getSimpleName() + " for request " + result.getRequestId());
        System.out.println("major:   " + result.getResultMajor());
        System.out.println("minor:   " + result.getResultMinor());
        System.out.println("message: " + result.getResultMessage());
        if (result instanceof DSSResultSuccess) {
            System.out.println("signature length: " + ((DSSResultSuccess) result).getDocumentData().length + " bytes");
        }
    }

    static RequestBuilder createRequestBuilder() throws Exception {
        SignatureKeyService keyService;
        // The stream is closed as soon as the constructor returns, and "BC" relies on the provider
        // that main registers first.
        try (InputStream keyStore = DssExample.class.getResourceAsStream("/dss-client.p12")) {
            keyService = new JCAKeyStoreSignatureKeyService("BC", "PKCS12", keyStore, "changeit", "client");
        }
        RequestBuilderImpl requestBuilder = new RequestBuilderImpl(keyService, new XmlDSigRequestSigner(),
                "urn:example:dss:client", "http://localhost/dss/response");
        requestBuilder.setSignatureMethods(Arrays.asList("urn:welrotec:dss:signature-method:qualified",
                "urn:welrotec:dss:signature-method:advanced"));
        return requestBuilder;
    }

    static Map<String, String> buildRequests(RequestBuilder requestBuilder) throws Exception {
        // The SHA-256 digest of TEXT, so the two hash-based requests cover the same text as the
        // data-based ones; it always travels together with the SHA256 URI.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(TEXT);
        // Signed attribute used only by CAdES from data: the signer role, with the value Manager
        // as UTF-8 bytes.
        Map<String, byte[]> signerRole = Collections.singletonMap(ConstantsAdES.ATTRIBUTE_URN_SIGNER_ROLE,
                "Manager".getBytes(StandardCharsets.UTF_8));
        // Every XAdES request gets this DataObjectFormat fragment declaring text/xml, matching the
        // XML document they sign.
        Map<String, byte[]> dataObjectFormat = Collections.singletonMap(ConstantsAdES.ATTRIBUTE_URN_DATA_OBJECT_FORMAT,
                ("<xades:DataObjectFormat xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\">"
                        + "<xades:MimeType>text/xml</xades:MimeType></xades:DataObjectFormat>").getBytes(StandardCharsets.UTF_8));
        // Empty attribute map for the requests that add no signed attributes.
        Map<String, byte[]> none = Collections.emptyMap();

        // One visible signature setup, with reason, location, field name and coordinates, is
        // shared by both PAdES requests.
        VisibleSignature visibleSignature = new VisibleSignature();
        visibleSignature.setReason("Approval");
        visibleSignature.setLocation("Muscat");
        visibleSignature.setFieldName("Signature1");
        visibleSignature.setSignatureCoordinates(new VisibleSignature.SignatureCoordinates(50, 50, 250, 120));

        // LinkedHashMap keeps insertion order, so main prints the requests in the order they are
        // built here; each key is the printed title and each value the built request text.
        Map<String, String> requests = new LinkedHashMap<String, String>();
        requests.put("CMS from data", requestBuilder.buildCMSSignRequest("cms-data", TEXT, true));
        // The hash variants pass the digest URI where the data variants pass a boolean.
        requests.put("CMS from a SHA-256 hash", requestBuilder.buildCMSSignRequest("cms-hash", hash, SHA256));
        requests.put("PDF with template", requestBuilder.buildPdfWithTemplateSignRequest("pdf-template",
                "{\"name\":\"Example\"}".getBytes(StandardCharsets.UTF_8), PDF));
        requests.put("CAdES from data", requestBuilder.buildCAdESSignRequest("cades-data", TEXT, signerRole,
                ConstantsAdES.SIGNATURE_FORM_URN_BES, false));
        requests.put("CAdES from a hash", requestBuilder.buildCAdESSignRequest("cades-hash", hash, SHA256, none,
                ConstantsAdES.SIGNATURE_FORM_URN_BES));
        requests.put("PAdES Basic", requestBuilder.buildPAdESBasicSignRequest("pades-basic", PDF, none,
                ConstantsAdES.SIGNATURE_FORM_URN_BES, visibleSignature));
        requests.put("PAdES Baseline", requestBuilder.buildPAdESBaselineSignRequest("pades-baseline", PDF, none,
                ConstantsAdES.SIGNATURE_FORM_URN_BES, visibleSignature));
        requests.put("XAdES detached", requestBuilder.buildXAdESDetachedSignRequest("xades-detached", XML,
                dataObjectFormat, ConstantsAdES.SIGNATURE_FORM_URN_BES));
        // "/invoice/amount" is an XPath to the amount element inside XML; only the enveloped
        // variant takes a path and a further boolean.
        requests.put("XAdES enveloped", requestBuilder.buildXAdESEnvelopedSignRequest("xades-enveloped", XML,
                dataObjectFormat, ConstantsAdES.SIGNATURE_FORM_URN_BES, "/invoice/amount", true));
        requests.put("XAdES enveloping", requestBuilder.buildXAdESEnvelopingSignRequest("xades-enveloping", XML,
                dataObjectFormat, ConstantsAdES.SIGNATURE_FORM_URN_BES));
        return requests;
    }
}
