/*
 * Checks the XML signature inside a response document. The signature element is found by XPath
 * through DocumentHelper, unmarshalled with the DOM XMLSignatureFactory, and validated with the
 * configured KeySelector supplying the key. The key selector and the signature XPath must be set
 * through their setters before verify is called. Any failure ends in a ResponseVerifierException.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.api.ResponseVerifier;

import javax.xml.crypto.KeySelector;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Validates XML signature contained in {@link org.w3c.dom.Document}.
 */
public class XmlDSigResponseVerifier implements ResponseVerifier {
    KeySelector keySelector;
    String signatureXPath;
    protected DocumentHelper documentHelper;

    public XmlDSigResponseVerifier(DocumentHelper documentHelper) {
        this.documentHelper = documentHelper;
    }

    @Override
    public void verify(Document document) {
        Element sigElement = documentHelper.findElement(document, signatureXPath);
        if (sigElement == null) {
            throw new ResponseVerifierException("Signature element not found");
        }
        try {
            // The key selector is consulted during validate, so a trust check such as the one in
            // TrustStoreBasedKeySelector runs as part of this step.
            DOMValidateContext valContext = new DOMValidateContext(this.keySelector, sigElement);
            XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");
            XMLSignature signature = factory.unmarshalXMLSignature(valContext);
            // Core validity requires both the SignatureValue and every Reference digest to verify.
            boolean coreValidity = signature.validate(valContext);

            if (!coreValidity) {
                // This exception is caught by the block below and rethrown wrapped, so callers see
                // it as the cause of another ResponseVerifierException.
                throw new ResponseVerifierException("Response signature validation failed");
            }

        } catch (Exception exc) {
            throw new ResponseVerifierException(exc);
        }
    }

    public void setKeySelector(KeySelector keySelector) {
        this.keySelector = keySelector;
    }

    public void setSignatureXPath(String signatureXPath) {
        this.signatureXPath = signatureXPath;
    }
}
