/*
 * Tests ResponseParser on responses signed by DssServiceStub. The shared parser comes from
 * DefaultResponseParserFactory with a SimpleTrustStore holding only the stub's certificate and no
 * certificate validator. Responses are made either by passing a request through service.sign or by
 * building one by hand and signing it with signResponse. The tests cover success with data and
 * with a signature pointer, error results, and a missing ResultMinor. They also cover responses
 * that must be refused: changed after signing, unsigned, incomplete, signed by a signer that is
 * not trusted, or signed with a certificate the validator rejects.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.CertificateValidationException;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseParserException;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResult;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResultError;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResultSuccess;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.JCAKeyStoreTrustStore;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.SimpleTrustStore;
import com.welrotec.ics.stubs.dss.DssServiceStub;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ResponseParserTest {

    /**
     * The request template; %s takes the dss:Document elements, and an empty string gives a
     * request with no input document.
     */
    private static final String REQUEST = "<dss:SignRequest xmlns:dss=\"" + DssServiceStub.DSS + "\" RequestID=\"req-1\">"
            + "<dss:OptionalInputs/><dss:InputDocuments>%s</dss:InputDocuments></dss:SignRequest>";
    /**
     * Base64 of the UTF-8 text signed text. The first test verifies the returned signature over
     * that text.
     */
    private static final String DATA = Base64.getEncoder().encodeToString("signed text".getBytes(StandardCharsets.UTF_8));

    private static DssServiceStub service;
    private static ResponseParser parser;

    @BeforeAll
    static void setUp() throws Exception {
        service = new DssServiceStub();
        // Null is given where refusesSignerOutsideTrustStoreOrRejectedByValidator passes a
        // certificate validator.
        parser = DefaultResponseParserFactory.getResponseParser(trustStore(service.getCertificate()), null);
    }

    @Test
    void parsesSuccessWithBase64Signature() throws Exception {
        String response = service.sign(String.format(REQUEST, "<dss:Document><dss:Base64Data>" + DATA + "</dss:Base64Data></dss:Document>"));

        // The request ID and the result codes must come from the stub's response. The document
        // data then holds the raw signature bytes, which the code below checks.
        DSSResultSuccess result = assertInstanceOf(DSSResultSuccess.class, parser.parseAndGetResult(response));
        assertEquals("req-1", result.getRequestId());
        assertEquals(DSSResult.RESULT_MAJOR_SUCCESS, result.getResultMajor());
        assertEquals("urn:welrotec:dss:stub:resultminor:Signed", result.getResultMinor());
        assertEquals("en", result.getResultMessageLang());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(service.getCertificate());
        signature.update("signed text".getBytes(StandardCharsets.UTF_8));
        // The data counts as a valid result only if it verifies as SHA256withRSA over the original
        // text with the stub's certificate.
        assertTrue(signature.verify(result.getDocumentData()));
    }

    @Test
    void parsesSuccessWithSignaturePtrAndJcaKeyStoreTrustStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty in-memory keystore. The stub's certificate is then
        // added under the alias dss that the trust store is given.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("dss", service.getCertificate());
        ResponseParser jcaParser = DefaultResponseParserFactory.getResponseParser(new JCAKeyStoreTrustStore(keyStore, "dss"), null);

        // The pointer names doc-1, the ID of the document in DocumentWithSignature, so the
        // document data is that document's decoded Base64XML.
        DSSResult result = jcaParser.parseAndGetResult(signedPointerResponse("doc-1"));

        assertArrayEquals("signed text".getBytes(StandardCharsets.UTF_8), ((DSSResultSuccess) result).getDocumentData());
        // No document has the ID doc-2, so the pointer cannot be resolved and parsing fails with
        // ResponseParserException.
        assertThrows(ResponseParserException.class, () -> jcaParser.parseAndGetResult(signedPointerResponse("doc-2")));
    }

    @Test
    void parsesErrorResponse() throws Exception {
        // A request with no input document gives a DSSResultError with the requester error code
        // and the message below.
        DSSResult result = parser.parseAndGetResult(service.sign(String.format(REQUEST, "")));

        assertInstanceOf(DSSResultError.class, result);
        assertEquals(DssServiceStub.REQUESTER_ERROR, result.getResultMajor());
        assertEquals("The request carries no input document", result.getResultMessage());
    }

    @Test
    void parsesResultWithoutMinorAndWithNonAsciiMessage() throws Exception {
        // A hand-built response with no ResultMinor and an accented message, signed by the stub so
        // that it passes verification.
        String response = service.signResponse(DssServiceStub.parse("<dss:SignResponse xmlns:dss=\"" + DssServiceStub.DSS + "\" RequestID=\"req-4\">"
                + "<dss:Result><dss:ResultMajor>" + DssServiceStub.REQUESTER_ERROR + "</dss:ResultMajor>"
                + "<dss:ResultMessage>Pi\u00e8ce refus\u00e9e</dss:ResultMessage></dss:Result><dss:OptionalOutputs/></dss:SignResponse>"));

        DSSResult result = parser.parseAndGetResult(response);

        assertInstanceOf(DSSResultError.class, result);
        // A missing ResultMinor becomes null, not the empty string.
        assertNull(result.getResultMinor());
        assertEquals("Pi\u00e8ce refus\u00e9e", result.getResultMessage());
    }

    @Test
    void refusesAlteredUnsignedOrMalformedResponses() throws Exception {
        String response = service.sign(String.format(REQUEST, "<dss:Document><dss:Base64Data>" + DATA + "</dss:Base64Data></dss:Document>"));
        // The request ID is changed after signing, so the signature no longer verifies.
        assertThrows(ResponseVerifierException.class, () -> parser.parseAndGetResult(response.replace("req-1", "req-2")));

        String unsigned = "<dss:SignResponse xmlns:dss=\"" + DssServiceStub.DSS + "\"><dss:Result>"
                + "<dss:ResultMajor>" + DSSResult.RESULT_MAJOR_SUCCESS + "</dss:ResultMajor><dss:ResultMinor>urn:x</dss:ResultMinor>"
                + "</dss:Result><dss:OptionalOutputs/></dss:SignResponse>";
        // A response with no signature is refused with this exact message, before its success
        // result is read.
        ResponseVerifierException missing = assertThrows(ResponseVerifierException.class, () -> parser.parseAndGetResult(unsigned));
        assertEquals("Signature element not found", missing.getMessage());

        // The response is signed but has no Result. It is still refused with
        // ResponseVerifierException, not ResponseParserException.
        String withoutResult = service.signResponse(DssServiceStub.parse(
                "<dss:SignResponse xmlns:dss=\"" + DssServiceStub.DSS + "\"><dss:OptionalOutputs/></dss:SignResponse>"));
        assertThrows(ResponseVerifierException.class, () -> parser.parseAndGetResult(withoutResult));
    }

    @Test
    void refusesSignerOutsideTrustStoreOrRejectedByValidator() throws Exception {
        String response = service.sign(String.format(REQUEST, "<dss:Document><dss:Base64Data>" + DATA + "</dss:Base64Data></dss:Document>"));
        KeyStore other = KeyStore.getInstance("PKCS12");
        other.load(ResponseParserTest.class.getResourceAsStream("/client.p12"), "changeit".toCharArray());
        // The trust store holds only the client certificate. The stub's signature is valid, but
        // its signer is not trusted.
        ResponseParser untrusting = DefaultResponseParserFactory.getResponseParser(
                trustStore((X509Certificate) other.getCertificate("client")), null);
        assertThrows(ResponseVerifierException.class, () -> untrusting.parseAndGetResult(response));

        // Here the stub's certificate is trusted, but the validator throws for every certificate.
        // That failure comes out as ResponseVerifierException.
        ResponseParser rejecting = DefaultResponseParserFactory.getResponseParser(trustStore(service.getCertificate()),
                certificate -> {
                    throw new CertificateValidationException();
                });
        assertThrows(ResponseVerifierException.class, () -> rejecting.parseAndGetResult(response));
    }

    /**
     * Builds and signs a success response whose SignatureObject is a SignaturePtr to
     * whichDocument. The only document it carries has the ID doc-1.
     */
    private static String signedPointerResponse(String whichDocument) throws Exception {
        return service.signResponse(DssServiceStub.parse("<dss:SignResponse xmlns:dss=\"" + DssServiceStub.DSS + "\" RequestID=\"req-3\">"
                + "<dss:Result><dss:ResultMajor>" + DSSResult.RESULT_MAJOR_SUCCESS + "</dss:ResultMajor>"
                + "<dss:ResultMinor>urn:x</dss:ResultMinor></dss:Result><dss:OptionalOutputs><dss:DocumentWithSignature>"
                + "<dss:Document ID=\"doc-1\"><dss:Base64XML>" + DATA + "</dss:Base64XML></dss:Document>"
                + "</dss:DocumentWithSignature></dss:OptionalOutputs><dss:SignatureObject>"
                + "<dss:SignaturePtr WhichDocument=\"" + whichDocument + "\"/></dss:SignatureObject></dss:SignResponse>"));
    }

    /**
     * A trust store that holds just the given certificate.
     */
    private static SimpleTrustStore trustStore(X509Certificate certificate) {
        SimpleTrustStore trustStore = new SimpleTrustStore();
        trustStore.setCertificate(certificate);
        return trustStore;
    }
}
