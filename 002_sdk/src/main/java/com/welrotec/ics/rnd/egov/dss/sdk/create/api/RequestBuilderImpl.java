/*
 * Builds DSS SignRequest XML for CMS, PDF-template, CAdES, PAdES and XAdES signing, and signs each
 * request before returning it as a String. Each public build method assembles a format-specific
 * populator from its profile URI, a claimed-identity populator, the configured signature methods,
 * a document populator holding Base64 data, a hash or escaped XML, and any signed properties. It
 * then hands that populator to loadDocumentPopulateAndSign. That method creates the blank root,
 * stamps RequestID, lets the populator fill the DOM, signs it and serializes it. Only the
 * four-argument constructor sets signatureKeyService and requestSigner; otherwise both must be set
 * before any build call.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.api;

import com.welrotec.ics.rnd.egov.dss.sdk.create.key.SignatureKeyService;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.BasicClaimedIdentityPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.ClaimedIdentityPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentDataPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.DocumentHashPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.SignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.cades.CAdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo.CMSSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo.PdfAndTemplateDocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.demo.PdfAndTemplateSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.PAdESBaselineSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.PAdESBasicSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.PAdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.pades.VisibleSignature;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades.AbstractXAdESSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades.EscapedXMLDocumentPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades.XAdESDetachedSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades.XAdESEnvelopedSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.model.xades.XAdESEnvelopingSignRequestPopulator;
import com.welrotec.ics.rnd.egov.dss.sdk.create.signature.RequestSigner;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The implementation of {@link RequestBuilder}.
 * 
 * It creates documents using the model classes, and the machinery therein that enables the clients to write to a Model
 * of the signature request, and not concerned with XML schemas and mechanisms to generate/parse the XML for that
 * Request.<br>
 * <br>
 * The identity of the Requestor is attached to each request. See
 * {@link ClaimedIdentityPopulator}<br>
 */
public class RequestBuilderImpl implements RequestBuilder {

    /**
     * Supplies the private key, signing certificate and provider at signing time. It has no
     * default, so a null here makes every build method fail with a NullPointerException.
     */
    SignatureKeyService signatureKeyService;
    /**
     * Signs the fully populated request DOM. It is null unless given to the constructor or the
     * setter.
     */
    RequestSigner requestSigner;

    /**
     * entityName and responseConsumerURL are read at build time by getClaimedIdentityPopulator, so
     * a change through a setter affects the next request built.
     */
    String entityName;
    String responseConsumerURL;

    /**
     * Stays null until setSignatureMethods is called. The same list reference is handed to each
     * populator as is.
     */
    List<String> signatureMethods;

    /**
     * Shared by every populator this class creates, and used to serialize the signed request.
     */
    protected DocumentHelper documentHelper;

    /**
     * Each format reads its own field, so overriding one leaves the others untouched. By default
     * CMS and PDF-template share one URI, and CAdES and PAdES share another.
     */
    protected String cmsProfileURI = "urn:welrotec:dss:profiles:demo";
    protected String cadesProfileURI = "urn:welrotec:dss:profiles:cades";
    protected String pdfAndTemplateProfileURI = "urn:welrotec:dss:profiles:demo";
    protected String padesProfileURI = "urn:welrotec:dss:profiles:cades";
    protected String xadesProfileURI = "urn:welrotec:dss:profiles:xades";

    /**
     * Only the XAdES build methods use this generator. Each of their calls draws fresh ids, so two
     * requests built with the default generator do not share document or reference ids.
     */
    ReferenceStringGenerator referenceStringGenerator = new UUIDReferenceStringGenerator();
    
    /**
     * Leaves the key service, signer, entity name and response URL null; they must be filled in
     * through the setters before building.
     */
    public RequestBuilderImpl(DocumentHelper documentHelper) {
        this.documentHelper = documentHelper;
    }

    /**
     * Same as the helper constructor, but with a default DocumentHelper.
     */
    public RequestBuilderImpl() {
        this.documentHelper = new DocumentHelper();
    }

    /**
     * The only constructor that sets up signing directly; the other fields keep their defaults.
     */
    public RequestBuilderImpl(SignatureKeyService signatureKeyService, RequestSigner requestSigner, String entityName,
            String responseConsumerURL) {
        this.signatureKeyService = signatureKeyService;
        this.requestSigner = requestSigner;

        this.entityName = entityName;
        this.responseConsumerURL = responseConsumerURL;

        this.documentHelper = new DocumentHelper();
    }

    @Override
    public String buildCMSSignRequest(String requestId, byte[] data, boolean envelopedData) {
        // envelopedData is passed through to the populator unchanged.
        CMSSignRequestPopulator cmsSignRequestPopulator = new CMSSignRequestPopulator(this.cmsProfileURI,
                this.documentHelper, envelopedData);

        cmsSignRequestPopulator.setSignatureMethods(this.signatureMethods);
        cmsSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        DocumentDataPopulator documentDataPopulator = new DocumentDataPopulator(this.documentHelper);
        // The raw bytes are Base64-encoded before they reach the populator; for example, the bytes
        // of "abc" become "YWJj".
        documentDataPopulator.setDocumentBase64(new String(Base64.encode(data)));
        // TODO : Set the mimetype from outside
        documentDataPopulator.setMimeType("text/plain");
        cmsSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        // Shared tail of every build method: create, identify, populate, sign, serialize.
        return loadDocumentPopulateAndSign(requestId, cmsSignRequestPopulator);
    }

    /**
     * Creates a blank SignRequest, populates it and signs it.
     * 
     * @param requestId the ID to set on the SignRequest
     * @param signRequestPopulator the populator that fills in the request
     * @return the signed request as a String
     */
    protected String loadDocumentPopulateAndSign(String requestId, SignRequestPopulator signRequestPopulator) {
        // A new DOM is built on every call, so no request state leaks from one build to the next.
        Document doc = createBlankDocument();
        // The RequestID is stamped on the root before population, so it is already present when
        // the signer sees the document.
        setRequestIdentifier(requestId, doc);
        // Signing comes after population, so the signer receives the complete request.
        signRequestPopulator.populateDocument(doc);
        // The key service is queried for key, certificate and provider on every request. The
        // Document returned by sign replaces doc, and that returned document is the one
        // serialized.
        doc = this.requestSigner.sign(doc, this.signatureKeyService.getPrivateKey(), this.signatureKeyService
                .getSigningCertificate(), this.signatureKeyService.getProvider());
        return this.documentHelper.convertDocumentToString(doc);
    }

    /**
     * Sets the RequestID on the request.
     * 
     * @param requestId the ID to set on the SignRequest
     * @param request the Request Document
     * @return the modified Request Document
     */
    protected Document setRequestIdentifier(String requestId, Document request) {
        Element documentElement = request.getDocumentElement();
        // The attribute is set without a namespace on the dss:SignRequest root; calling again
        // overwrites the previous value.
        documentElement.setAttribute("RequestID", requestId);
        return request;
    }

    @Override
    public String buildCMSSignRequest(String requestId, byte[] hash, String hashAlgorithm) {
        // envelopedData is fixed to false in the hash variant.
        CMSSignRequestPopulator cmsSignRequestPopulator = new CMSSignRequestPopulator(this.cmsProfileURI,
                this.documentHelper, false);

        cmsSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());
        cmsSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        DocumentHashPopulator documentHashPopulator = new DocumentHashPopulator(this.documentHelper);
        // The hash bytes are Base64-encoded, while the algorithm URI is stored exactly as the
        // caller gave it.
        documentHashPopulator.setBase64HashValue(new String(Base64.encode(hash)));
        documentHashPopulator.setHashAlgorithmURI(hashAlgorithm);
        cmsSignRequestPopulator.setDocumentPopulator(documentHashPopulator);

        return loadDocumentPopulateAndSign(requestId, cmsSignRequestPopulator);
    }

    @Override
    public String buildPdfWithTemplateSignRequest(String requestId, byte[] templateData, byte[] template) {
        PdfAndTemplateSignRequestPopulator pdfAndTemplateSignRequestPopulator = new PdfAndTemplateSignRequestPopulator(
                this.pdfAndTemplateProfileURI, this.documentHelper);

        pdfAndTemplateSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());
        pdfAndTemplateSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        PdfAndTemplateDocumentPopulator pdfAndTemplateDocumentPopulator = new PdfAndTemplateDocumentPopulator(
                this.documentHelper);
        // Template data and template are encoded separately and stored as two distinct values on
        // the document populator.
        pdfAndTemplateDocumentPopulator.setTemplateDataInBase64(new String(Base64.encode(templateData)));
        pdfAndTemplateDocumentPopulator.setTemplateInBase64(new String(Base64.encode(template)));
        pdfAndTemplateSignRequestPopulator.setDocumentPopulator(pdfAndTemplateDocumentPopulator);

        return loadDocumentPopulateAndSign(requestId, pdfAndTemplateSignRequestPopulator);
    }

    @Override
    public String buildCAdESSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
            String signatureForm, boolean envelopedData) {
        // envelopedData is passed through here, unlike the hash-based CAdES variant, which fixes
        // it to false.
        CAdESSignRequestPopulator cadesSignRequestPopulator = new CAdESSignRequestPopulator(this.cadesProfileURI,
                this.documentHelper, envelopedData);
        cadesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        cadesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        DocumentDataPopulator documentDataPopulator = new DocumentDataPopulator(this.documentHelper);
        documentDataPopulator.setDocumentBase64(new String(Base64.encode(data)));
        // The MIME type is fixed to text/plain whatever the content of data is.
        documentDataPopulator.setMimeType("text/plain");
        cadesSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        // The signature form is copied unchanged; this method does not check it.
        cadesSignRequestPopulator.setSignatureForm(signatureForm);
        // signedAttributes must not be null, because keySet is called on it directly. Properties
        // are added in the map's iteration order, so the order in the request depends on the Map
        // implementation.
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                cadesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                // A null value becomes an empty string instead of being skipped; for example,
                // {"role": null} adds property "role" with value "".
                cadesSignRequestPopulator.addSignedProperty(key,"");
            }
        }

        return loadDocumentPopulateAndSign(requestId, cadesSignRequestPopulator);
    }

    @Override
    public String buildCAdESSignRequest(String requestId, byte[] hash, String hashAlgorithm,
            Map<String, byte[]> signedAttributes, String signatureForm) {
        CAdESSignRequestPopulator cadesSignRequestPopulator = new CAdESSignRequestPopulator(this.cadesProfileURI,
                this.documentHelper, false);
        // As in the CMS hash variant, envelopedData is fixed to false.
        cadesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        cadesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        DocumentHashPopulator documentHashPopulator = new DocumentHashPopulator(this.documentHelper);
        documentHashPopulator.setBase64HashValue(new String(Base64.encode(hash)));
        documentHashPopulator.setHashAlgorithmURI(hashAlgorithm);
        cadesSignRequestPopulator.setDocumentPopulator(documentHashPopulator);

        // Signature form and signed properties are applied exactly as in the data-based CAdES
        // variant.
        cadesSignRequestPopulator.setSignatureForm(signatureForm);
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                cadesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                cadesSignRequestPopulator.addSignedProperty(key,"");
            }
        }

        return loadDocumentPopulateAndSign(requestId, cadesSignRequestPopulator);
    }

    @Override
    public String buildPAdESBasicSignRequest(String requestId, byte[] data, Map<String, byte[]> signedAttributes,
            String signatureForm, VisibleSignature visibleSignature) {
        // Basic and Baseline differ only in the populator class created here; both get
        // visibleSignature in the constructor and share buildPAdESSignRequest for the rest.
        PAdESSignRequestPopulator padesSignRequestPopulator = new PAdESBasicSignRequestPopulator(this.padesProfileURI,
                this.documentHelper, visibleSignature);
        return buildPAdESSignRequest(padesSignRequestPopulator, requestId, data, signedAttributes, signatureForm,
                visibleSignature);
    }

    /**
     * Fills in the given PAdES populator with the PDF data and signed properties, then builds and signs the request.
     * 
     * @param padesSignRequestPopulator the PAdES populator to use
     * @param requestId the ID String of the Request
     * @param data the PDF data to be signed
     * @param signedAttributes the MAP of SignedProperties to include in the request
     * @param signatureForm the overall Signature form to be used
     * @param visibleSignature the visible signature, may be null
     * @return the Request as a String
     */
    protected String buildPAdESSignRequest(PAdESSignRequestPopulator padesSignRequestPopulator, String requestId,
            byte[] data, Map<String, byte[]> signedAttributes, String signatureForm, VisibleSignature visibleSignature) {

        // The identity populator is built fresh from the current entityName and
        // responseConsumerURL.
        padesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        padesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        DocumentDataPopulator documentDataPopulator = new DocumentDataPopulator(this.documentHelper);
        documentDataPopulator.setDocumentBase64(new String(Base64.encode(data)));
        // Unlike CMS and CAdES, PAdES marks the document as application/pdf.
        documentDataPopulator.setMimeType("application/pdf");

        padesSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        padesSignRequestPopulator.setSignatureForm(signatureForm);
        // Null values become empty strings, and the map must be non-null, as in the CAdES methods.
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                padesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                padesSignRequestPopulator.addSignedProperty(key,"");
            }
        }
        return loadDocumentPopulateAndSign(requestId, padesSignRequestPopulator);
    }

    @Override
    public String buildPAdESBaselineSignRequest(String requestId, byte[] data,
            Map<String, byte[]> signedAttributes, String signatureForm, VisibleSignature visibleSignature) {
        // The same shared path as the Basic variant, with the Baseline populator.
        PAdESBaselineSignRequestPopulator padesSignRequestPopulator = new PAdESBaselineSignRequestPopulator(
                this.padesProfileURI, this.documentHelper, visibleSignature);
        return buildPAdESSignRequest(padesSignRequestPopulator, requestId, data, signedAttributes, signatureForm,
                visibleSignature);
    }

    @Override
    public String buildXAdESDetachedSignRequest(String requestId, byte[] data,
            Map<String, byte[]> signedAttributes, String signatureForm) {

        // A document id and a reference id are drawn for this request. With
        // ConstantReferenceStringGenerator they are "document1" and "reference1" on every call.
        String xadesDocumentId = this.referenceStringGenerator.generateDocumentId();
        String xadesReferenceId = this.referenceStringGenerator.generateReferenceId();

        // Both ids are given to the request populator. The document id also goes to the document
        // populator below, so both parts of the request use the same identifier.
        AbstractXAdESSignRequestPopulator xadesSignRequestPopulator = new XAdESDetachedSignRequestPopulator(
                this.xadesProfileURI, this.documentHelper, xadesDocumentId, xadesReferenceId);

        xadesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        xadesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        // The data is decoded as UTF-8 text before it is embedded. Byte sequences that are not
        // valid UTF-8 are replaced with U+FFFD by the String constructor, so the embedded text
        // then differs from the input.
        EscapedXMLDocumentPopulator documentDataPopulator = new EscapedXMLDocumentPopulator(xadesDocumentId,
                new String(data, StandardCharsets.UTF_8), this.documentHelper);

        xadesSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        xadesSignRequestPopulator.setSignatureForm(signatureForm);
        // Same null-to-empty-string rule for signed properties as in the other formats.
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                xadesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                xadesSignRequestPopulator.addSignedProperty(key,"");
            }
        }
        return loadDocumentPopulateAndSign(requestId, xadesSignRequestPopulator);
    }

    @Override
    public String buildXAdESEnvelopedSignRequest(String requestId, byte[] data,
            Map<String, byte[]> signedAttributes, String signatureForm, String xPathSignatureLocation,
            boolean useXPathAfter) {

        // The enveloped variant draws the same two ids as the detached one; the extra XPath
        // arguments go only to the request populator.
        String xadesDocumentId = this.referenceStringGenerator.generateDocumentId();
        String xadesReferenceId = this.referenceStringGenerator.generateReferenceId();

        // The xPathSignatureLocation is passed through unvalidated, and useXPathAfter chooses
        // whether the signature goes after or before the matched element.
        AbstractXAdESSignRequestPopulator xadesSignRequestPopulator = new XAdESEnvelopedSignRequestPopulator(
                this.xadesProfileURI, this.documentHelper, xadesDocumentId, xadesReferenceId, xPathSignatureLocation,
                useXPathAfter);

        xadesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        xadesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        // As in the detached form, the document populator is keyed by the document id and receives
        // the data as UTF-8 text.
        EscapedXMLDocumentPopulator documentDataPopulator = new EscapedXMLDocumentPopulator(xadesDocumentId,
                new String(data, StandardCharsets.UTF_8), this.documentHelper);

        xadesSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        xadesSignRequestPopulator.setSignatureForm(signatureForm);
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                xadesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                xadesSignRequestPopulator.addSignedProperty(key,"");
            }
        }

        return loadDocumentPopulateAndSign(requestId, xadesSignRequestPopulator);
    }

    @Override
    public String buildXAdESEnvelopingSignRequest(String requestId, byte[] data,
            Map<String, byte[]> signedAttributes, String signatureForm) {

        // The enveloping form needs a third id for the object element. With the UUID generator all
        // three ids are distinct, each "_" plus a random UUID.
        String xadesDocumentId = this.referenceStringGenerator.generateDocumentId();
        String xadesReferenceId = this.referenceStringGenerator.generateReferenceId();
        String xadesObjId = this.referenceStringGenerator.generateObjId();

        // The object id is passed only to the request populator, not to the document populator.
        AbstractXAdESSignRequestPopulator xadesSignRequestPopulator = new XAdESEnvelopingSignRequestPopulator(
                this.xadesProfileURI, this.documentHelper, xadesDocumentId, xadesReferenceId, xadesObjId);

        xadesSignRequestPopulator.setClaimedIdentityPopulator(getClaimedIdentityPopulator());

        xadesSignRequestPopulator.setSignatureMethods(this.signatureMethods);

        // The document populator gets the same document id that the request populator received.
        EscapedXMLDocumentPopulator documentDataPopulator = new EscapedXMLDocumentPopulator(xadesDocumentId,
                new String(data, StandardCharsets.UTF_8), this.documentHelper);

        xadesSignRequestPopulator.setDocumentPopulator(documentDataPopulator);

        xadesSignRequestPopulator.setSignatureForm(signatureForm);
        for (String key : signedAttributes.keySet()) {
            if (signedAttributes.get(key) != null) {
                xadesSignRequestPopulator.addSignedProperty(key, new String(Base64.encode(signedAttributes.get(key))));
            } else {
                xadesSignRequestPopulator.addSignedProperty(key,"");
            }
        }

        // Signing and serialization follow the same path as every other format.
        return loadDocumentPopulateAndSign(requestId, xadesSignRequestPopulator);
    }

    @Override
    public void setSignatureMethods(List<String> signatureMethods) {
        this.signatureMethods = signatureMethods;
    }

    /**
     * A new DocumentBuilderFactory is created on each call, and the only content added is the
     * empty root element.
     */
    protected Document createBlankDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = null;

            try {
                // A ParserConfigurationException is wrapped here. That RequestBuilderException is
                // thrown inside the outer try, so the outer catch wraps it again with the "Error
                // creating blank document" message.
                builder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                throw new RequestBuilderException(e);
            }
            Document blankDocument = builder.newDocument();
            // The qualified name gives the root the "dss" prefix in the DSS core schema namespace;
            // populators then add their content under this element.
            Element requestElement = blankDocument.createElementNS("urn:oasis:names:tc:dss:1.0:core:schema",
                    "dss:SignRequest");
            blankDocument.appendChild(requestElement);
            return blankDocument;
        } catch (Exception exc) {
            throw new RequestBuilderException("Error creating blank document", exc);
        }
    }

    /**
     * It takes effect on the next build, because the key service is read only at signing time.
     */
    public void setSignatureKeyService(SignatureKeyService signatureKeyService) {
        this.signatureKeyService = signatureKeyService;
    }

    /**
     * It is read only at signing time, so it can be swapped between requests.
     */
    public void setRequestSigner(RequestSigner requestSigner) {
        this.requestSigner = requestSigner;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setResponseConsumerURL(String responseConsumerURL) {
        this.responseConsumerURL = responseConsumerURL;
    }

    /**
     * Returns a {@link ClaimedIdentityPopulator} to be used to populate the profile details for the claimed identity.
     * 
     * @return the populator
     */
    protected ClaimedIdentityPopulator getClaimedIdentityPopulator() {
        // A new populator is created per request and copies the current entityName and
        // responseConsumerURL, so requests never share identity populator state.
        BasicClaimedIdentityPopulator identityPopulator = new BasicClaimedIdentityPopulator(this.documentHelper);
        identityPopulator.setEntityName(this.entityName);
        identityPopulator.setResponseConsumerURL(this.responseConsumerURL);
        return identityPopulator;
    }

    /**
     * It affects only populators created later and the serialization of later requests.
     */
    public void setDocumentHelper(DocumentHelper documentHelper) {
        this.documentHelper = documentHelper;
    }

    /**
     * Each profile setter changes the URI for its format alone. For example, setting the CAdES URI
     * leaves PAdES on the default value it shares with CAdES.
     */
    public void setCmsProfileURI(String cmsProfileURI) {
        this.cmsProfileURI = cmsProfileURI;
    }

    public void setCadesProfileURI(String cadesProfileURI) {
        this.cadesProfileURI = cadesProfileURI;
    }

    public void setPdfAndTemplateProfileURI(String pdfAndTemplateProfileURI) {
        this.pdfAndTemplateProfileURI = pdfAndTemplateProfileURI;
    }

    public void setPadesProfileURI(String padesProfileURI) {
        this.padesProfileURI = padesProfileURI;
    }

    public void setXadesProfileURI(String xadesProfileURI) {
        this.xadesProfileURI = xadesProfileURI;
    }

    /**
     * Only the XAdES build methods consult it; a ConstantReferenceStringGenerator here makes their
     * ids repeatable across requests.
     */
    public void setReferenceStringGenerator(ReferenceStringGenerator referenceStringGenerator) {
        this.referenceStringGenerator = referenceStringGenerator;
    }

}
