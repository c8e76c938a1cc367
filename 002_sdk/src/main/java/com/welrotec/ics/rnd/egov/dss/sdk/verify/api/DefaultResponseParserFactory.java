package com.welrotec.ics.rnd.egov.dss.sdk.verify.api;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.InitException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.parser.DomDocumentParserImpl;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.CertificateValidator;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.MapNamespaceContext;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.TrustStore;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.TrustStoreBasedKeySelector;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.XmlDSigResponseVerifier;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default factory for creating parsers
 * that verify XML digital signature
 */
public class DefaultResponseParserFactory {

    /**
     * Each name is resolved under schemaDir on the class path. One missing file aborts parser
     * creation with InitException.
     */
    protected static final String[] schemas = {
            "xml.xsd",
            "xmldsig-core-schema.xsd",
            "oasis-sstc-saml-schema-assertion-1.1.xsd",
            "XAdES.xsd",
            "oasis-dss-core-schema-v1.0-os.xsd",
            "oasis-dss-profile-welrotec-demo-schema.xsd",
            "oasis-dss-profiles-AdES-schema-v1.0-os.xsd"
    };

    protected static final String schemaDir = "/resources/";


    /**
     * Open the schemas as input streams
     *
     * @return the loaded schemas
     */
    protected static List<InputStream> loadSchemasAsInputStreams() {
        // The streams are returned open, and the receiver owns them.
        List<InputStream> ret = new ArrayList<InputStream>();
        for (String schema : schemas) {
            String schemaPath = schemaDir + schema;
            // The leading "/" makes the path absolute on the class path instead of relative to
            // this class's package.
            InputStream is = DefaultResponseParserFactory.class.getResourceAsStream(schemaPath);
            if (is == null) {
                throw new InitException("Failed to load schema " + schemaPath);
            }
            ret.add(is);
        }
        return ret;
    }


    /**
     * Create a parser that verifies XML digital signature
     * and uses the {@code trustStore} to validate it
     *
     * @param trustStore           the trust store for key validation
     * @param certificateValidator the ceritificate validator
     * @return the response parser
     */
    public static ResponseParser getResponseParser(TrustStore trustStore, CertificateValidator certificateValidator) {

        //namespace context for proper elements lookup
        Map<String, String> namespaceMap = new HashMap<String, String>();
        // Same prefixes as DocumentHelper's default. They are set explicitly so the "dss:" and
        // "ds:" XPaths used here and in ResponseParserImpl resolve regardless of that default.
        namespaceMap.put("dss", "urn:oasis:names:tc:dss:1.0:core:schema");
        namespaceMap.put("ds", "http://www.w3.org/2000/09/xmldsig#");
        MapNamespaceContext namespaceContext = new MapNamespaceContext(namespaceMap);

        DocumentHelper helper = new DocumentHelper();
        helper.setNamespaceContext(namespaceContext);

        //set up digital signature verification
        XmlDSigResponseVerifier verifier = new XmlDSigResponseVerifier(helper);
        // Only the Signature under OptionalOutputs is checked. A response without it is handled by
        // the verifier, not by the parser.
        verifier.setSignatureXPath("/dss:SignResponse/dss:OptionalOutputs/ds:Signature");

        // set up key selector
        TrustStoreBasedKeySelector selector = new TrustStoreBasedKeySelector();
        verifier.setKeySelector(selector);

        // The selector is used only during verification, so configuring it after it is handed to
        // the verifier is fine. It must be complete before parseAndGetResult runs.
        selector.setCertificateValidator(certificateValidator);
        // trust store used by the key selector in XML signature processing
        selector.setTrustStore(trustStore);

        //schema verification
        DomDocumentParserImpl domParser = new DomDocumentParserImpl(loadSchemasAsInputStreams());

        //result parsing setup
        ResponseParserImpl parser = new ResponseParserImpl(helper);
        // The same helper that was passed to the constructor is set again.
        parser.setDocumentHelper(helper);
        parser.setDomDocumentParser(domParser);

        // A mutable list, so addVerifier can append more verifiers later.
        List<ResponseVerifier> verifiers = new ArrayList<ResponseVerifier>();
        verifiers.add(verifier);
        parser.setVerifierList(verifiers);

        return parser;
    }


}
