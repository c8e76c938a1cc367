/*
 * Adds an enveloped XML signature to a SignRequest DOM in place and returns the same Document. The
 * ds:Signature goes inside dss:OptionalInputs, and that element must already exist. The signed
 * reference covers the whole document. The enveloped transform leaves the signature itself out of
 * the digest, and exclusive canonicalization is applied. The signature algorithm is chosen from
 * the key type. Errors are reported as RequestBuilderException.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.create.signature;

import com.welrotec.ics.rnd.egov.dss.sdk.create.model.Constants;
import com.welrotec.ics.rnd.egov.dss.sdk.exception.RequestBuilderException;
import com.welrotec.ics.rnd.egov.dss.sdk.util.DocumentHelper;

import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Signs a SignRequest with an enveloped XML signature over the whole request. The ds:Signature is
 * appended to dss:OptionalInputs, where {@link Constants#XPATH_REQUEST_SIGNATURE} finds it, and its
 * KeyInfo carries the signing certificate. The counterpart of the XmlDSigResponseVerifier.
 */
public class XmlDSigRequestSigner implements RequestSigner {

	/**
	 * The JDK's XML signature implementation takes the JCA provider of the signature through this
	 * sign context property.
	 */
	protected static final String SIGNATURE_PROVIDER_PROPERTY = "org.jcp.xml.dsig.internal.dom.SignatureProvider";

	/**
	 * Only these two signature methods are used: ECDSA for EC keys and RSA for any other key.
	 */
	protected static final String SIGNATURE_METHOD_RSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
	protected static final String SIGNATURE_METHOD_ECDSA_SHA256 = "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";

	/**
	 * Finds the element the signature is placed in.
	 */
	protected DocumentHelper documentHelper;

	public XmlDSigRequestSigner() {
		this.documentHelper = new DocumentHelper();
	}

	/**
	 * The document is changed in place and returned. When providerName is null, the default JCA
	 * provider lookup is used.
	 */
	@Override
	public Document sign(Document document, PrivateKey privateKey, X509Certificate certificate, String providerName) {
		// The signature is placed in this element, so the request must already have it.
		Element optionalInputsElement = documentHelper.findElement(document, Constants.XPATH_OPTIONAL_INPUTS);
		if (optionalInputsElement == null) {
			throw new RequestBuilderException("Missing OptionalInputs in the request to sign");
		}
		try {
			XMLSignatureFactory factory = XMLSignatureFactory.getInstance("DOM");

			List<Transform> transforms = new ArrayList<Transform>();
			// The enveloped transform removes the ds:Signature from the digested content, so
			// adding it later does not change the digest.
			transforms.add(factory.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
			transforms.add(factory.newTransform(CanonicalizationMethod.EXCLUSIVE, (TransformParameterSpec) null));
			// The empty URI makes the reference cover the whole document that holds the signature,
			// with a SHA-256 digest.
			Reference reference = factory.newReference("", factory.newDigestMethod(DigestMethod.SHA256, null),
					transforms, null, null);

			// Any key that is not an ECKey gets the RSA-SHA256 method.
			String signatureMethod = privateKey instanceof ECKey ? SIGNATURE_METHOD_ECDSA_SHA256 : SIGNATURE_METHOD_RSA_SHA256;
			SignedInfo signedInfo = factory.newSignedInfo(
					factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
					factory.newSignatureMethod(signatureMethod, null), Collections.singletonList(reference));

			KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
			// Puts the signing certificate in KeyInfo; the tests read it back from
			// ds:X509Certificate.
			X509Data x509Data = keyInfoFactory.newX509Data(Collections.singletonList(certificate));
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(x509Data));

			// With a parent node and no next sibling, the signature is added as the last child of
			// OptionalInputs.
			DOMSignContext signContext = new DOMSignContext(privateKey, optionalInputsElement);
			// Signature elements are written with this prefix.
			signContext.setDefaultNamespacePrefix(Constants.PREFIX_NAMESPACE_XML_DSIG);
			if (providerName != null) {
				Provider provider = Security.getProvider(providerName);
				if (provider == null) {
					// A named provider that is not registered fails at once instead of falling
					// back to another one.
					throw new RequestBuilderException("JCA provider not registered: " + providerName);
				}
				// The JDK signer then runs the signature operation on this provider, for example
				// when the key belongs to a specific provider.
				signContext.setProperty(SIGNATURE_PROVIDER_PROPERTY, provider);
			}

			XMLSignature signature = factory.newXMLSignature(signedInfo, keyInfo);
			signature.sign(signContext);
			return document;
		} catch (RequestBuilderException exc) {
			throw exc;
		} catch (Exception exc) {
			throw new RequestBuilderException("Error signing the request", exc);
		}
	}
}
