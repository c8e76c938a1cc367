/*
 * Works in memory with no network. sign parses the request, builds the response DOM and has
 * inputDocument pick the bytes to sign; signResponse then adds the enveloped signature and
 * serializes the result. The key and certificate are read once, in the constructor, from the
 * bundled PKCS12 resource.
 */
package com.welrotec.ics.stubs.dss;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the DSS signing service, which can't be had here. Given a SignRequest it answers a
 * SignResponse: the RequestID echoed, a Success result and a Base64Signature that it computes with its
 * own key (SHA256withRSA) over the request's input document, or a RequesterError result when the
 * request carries no input document. Every response is signed with an enveloped XML signature in
 * OptionalOutputs whose KeyInfo carries the stand-in's certificate. Its keystore ships with it.
 */
public class DssServiceStub {

    public static final String DSS = "urn:oasis:names:tc:dss:1.0:core:schema";
    public static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    public static final String DEMO = "urn:oasis:names:tc:dssx:1.0:profiles:welrotec:demo";
    public static final String SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";
    public static final String REQUESTER_ERROR = "urn:oasis:names:tc:dss:1.0:resultmajor:RequesterError";

    private final PrivateKey privateKey;
    private final X509Certificate certificate;

    public DssServiceStub() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = DssServiceStub.class.getResourceAsStream("/dss-service.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        privateKey = (PrivateKey) keyStore.getKey("dss", "changeit".toCharArray());
        certificate = (X509Certificate) keyStore.getCertificate("dss");
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    /**
     * Answers one SignRequest with a signed SignResponse.
     */
    public String sign(String signRequest) throws Exception {
        Document request = parse(signRequest);
        Element requestElement = request.getDocumentElement();
        Document response = newDocument();
        Element root = response.createElementNS(DSS, "dss:SignResponse");
        root.setAttribute("RequestID", requestElement.getAttribute("RequestID"));
        root.setAttribute("Profile", requestElement.getAttribute("Profile"));
        response.appendChild(root);

        byte[] input = inputDocument(request);
        if (input == null) {
            appendResult(root, REQUESTER_ERROR, "urn:oasis:names:tc:dss:1.0:resultminor:GeneralError",
                    "The request carries no input document");
            root.appendChild(response.createElementNS(DSS, "dss:OptionalOutputs"));
        } else {
            appendResult(root, SUCCESS, "urn:welrotec:dss:stub:resultminor:Signed", "Signed by the DSS service stand-in");
            root.appendChild(response.createElementNS(DSS, "dss:OptionalOutputs"));
            // The signature always uses the stub's own key, whatever the request asks for; the
            // request's Profile is only copied into the response.
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(input);
            Element signatureObject = child(root, DSS, "dss:SignatureObject");
            child(signatureObject, DSS, "dss:Base64Signature").setTextContent(Base64.getEncoder().encodeToString(signature.sign()));
        }
        return signResponse(response);
    }

    /**
     * Signs a SignResponse with an enveloped signature appended to its OptionalOutputs and returns
     * its text.
     */
    public String signResponse(Document response) throws Exception {
        // Writes the namespace declarations into the DOM, so that what is signed here is what the
        // receiver parses.
        response.normalizeDocument();
        Element optionalOutputs = (Element) response.getElementsByTagNameNS(DSS, "OptionalOutputs").item(0);
        XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
        KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
        DOMSignContext context = new DOMSignContext(privateKey, optionalOutputs);
        context.setDefaultNamespacePrefix("ds");
        factory.newXMLSignature(
                factory.newSignedInfo(
                        factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
                        factory.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                        Collections.singletonList(factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
                                Arrays.asList(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                                        factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null)),
                                null, null))),
                keyInfoFactory.newKeyInfo(Collections.singletonList(
                        keyInfoFactory.newX509Data(Collections.singletonList(certificate)))))
                .sign(context);
        StringWriter writer = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(response), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * The bytes the signature is computed over: Base64Data, the DocumentHash digest, the EscapedXML
     * text or the template data; null when the request has none of them.
     */
    private static byte[] inputDocument(Document request) {
        // Only the first matching element anywhere in the request is used, tried in this order,
        // even though a DSS SignRequest's InputDocuments may hold several documents.
        String base64 = text(request, DSS, "Base64Data");
        if (base64 == null) {
            base64 = text(request, DS, "DigestValue");
        }
        if (base64 == null) {
            base64 = text(request, DEMO, "Data");
        }
        if (base64 != null) {
            return Base64.getMimeDecoder().decode(base64);
        }
        String escapedXml = text(request, DSS, "EscapedXML");
        return escapedXml == null ? null : escapedXml.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(Document document, String namespace, String localName) {
        NodeList nodes = document.getElementsByTagNameNS(namespace, localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static void appendResult(Element root, String major, String minor, String message) {
        Element result = child(root, DSS, "dss:Result");
        child(result, DSS, "dss:ResultMajor").setTextContent(major);
        child(result, DSS, "dss:ResultMinor").setTextContent(minor);
        Element resultMessage = child(result, DSS, "dss:ResultMessage");
        resultMessage.setAttributeNS(XMLConstants.XML_NS_URI, "xml:lang", "en");
        resultMessage.setTextContent(message);
    }

    private static Element child(Element parent, String namespace, String name) {
        Element element = parent.getOwnerDocument().createElementNS(namespace, name);
        parent.appendChild(element);
        return element;
    }

    public static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Document newDocument() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }
}
