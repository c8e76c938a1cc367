/*
 * Sends a SAML object inside a SOAP 1.1 envelope and returns the single element found in the
 * response Body. Transport is left to subclasses through the abstract byte-level send. On the way
 * out, the object is wrapped in a Body and Envelope, marshalled and serialised to bytes. On the
 * way back, the bytes are parsed with a freshly initialised parser pool and unmarshalled as an
 * Envelope. The Body is then checked to hold exactly one child of the requested type. Marshalling,
 * parsing, unmarshalling and response-shape problems surface as BindingException.
 */
package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import javax.xml.namespace.QName;

import net.shibboleth.utilities.java.support.component.ComponentInitializationException;
import net.shibboleth.utilities.java.support.xml.BasicParserPool;
import net.shibboleth.utilities.java.support.xml.SerializeSupport;
import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.io.Marshaller;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.soap.soap11.Body;
import org.opensaml.soap.soap11.Envelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractSOAPClient implements SOAPClient {

	/**
	 * Rejects a response whose Body is missing, empty, holds more than one element, or holds an
	 * element that is not a responseType instance. For example, asking for Response when the Body
	 * holds an ArtifactResponse fails with a message naming that element's QName.
	 */
	@Override
	public <T extends XMLObject> T send(String uri, XMLObject request, Class<T> responseType)
			throws BindingException {

		Envelope requestEnvelope = createEnvelope(request);
		byte[] requestBody = marshall(requestEnvelope);
		byte[] responseBody = send(uri, requestBody);
		
		Document responseDocument = parseDocument(responseBody);
		// The unmarshaller is chosen by the Envelope QName regardless of the actual root element,
		// and the result is cast to Envelope.
		Envelope responseEnvelope = (Envelope) unmarshall(responseDocument, Envelope.DEFAULT_ELEMENT_NAME);

		Body soapBody = responseEnvelope.getBody();

		if (soapBody == null) {
			throw new BindingException("Missing Body in SOAP envelope received from " + uri);
		}

		List<XMLObject> unknownXMLObjects = soapBody.getUnknownXMLObjects();

		if (unknownXMLObjects.isEmpty()) {
			throw new BindingException("Missing response element in Body in SOAP envelope received from " + uri);
		}

		if (unknownXMLObjects.size() > 1) {
			throw new BindingException("Multiple elements found in Body in SOAP envelope received from " + uri);
		}

		XMLObject object = unknownXMLObjects.get(0);

		// isAssignableFrom works against the runtime implementation class, so interface types such
		// as Response can be passed as responseType.
		if (!responseType.isAssignableFrom(object.getClass())) {
			throw new BindingException(object.getElementQName() + " element found in Body in SOAP envelope received from "
					+ uri + " is not of the " + responseType.getSimpleName() + " type");
		}

		// The cast is unchecked, but the isAssignableFrom test above ensures the object is a
		// responseType instance.
		return (T) object;
	}

	/**
	 * Subclasses deliver the serialised envelope to the URI and return the raw response bytes, or
	 * throw BindingException.
	 */
	protected abstract byte[] send(String uri, byte[] requestBody) throws BindingException;

	protected Envelope createEnvelope(XMLObject object) {

		Envelope envelope = (Envelope) buildXMLObject(Envelope.DEFAULT_ELEMENT_NAME);
		Body body = (Body) buildXMLObject(Body.DEFAULT_ELEMENT_NAME);

		// The request object becomes the Body's only child.
		body.getUnknownXMLObjects().add(object);
		envelope.setBody(body);

		return envelope;
	}

	protected byte[] marshall(XMLObject xmlObject) throws BindingException {

		Marshaller marshaller = SAMLUtils.getMarshallerFactory().getMarshaller(xmlObject);

		try {

			Element element = marshaller.marshall(xmlObject);

			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// Serialises the marshalled DOM element into an in-memory buffer.
			SerializeSupport.writeNode(element, buffer);

			return buffer.toByteArray();

		} catch (MarshallingException e) {
			throw new BindingException("Error marshalling XML object", e);
		}
	}

	protected Document parseDocument(byte[] document) throws BindingException {

		try {
			// A new pool is built and initialised on every call, so parses share no parser state,
			// at the cost of setup for each response.
			BasicParserPool parserPool = new BasicParserPool();
			parserPool.initialize();

			InputStream inputStream = new ByteArrayInputStream(document);

			return parserPool.parse(inputStream);

		} catch (XMLParserException | ComponentInitializationException e) {
			throw new BindingException("Error parsing XML document", e);
		}
	}

	protected XMLObject unmarshall(Document document, QName name) throws BindingException {

		try {

			Unmarshaller unmarshaller = SAMLUtils.getUnmarshallerFactory().getUnmarshaller(name);

			return unmarshaller.unmarshall(document.getDocumentElement());

		} catch (UnmarshallingException e) {
			throw new BindingException("Error unmarshalling XML document", e);
		}
	}

	/**
	 * Looks up the registered builder for the QName and builds an empty object for that element.
	 */
	protected XMLObject buildXMLObject(QName qName) {
		return SAMLUtils.getBuilderFactory().getBuilder(qName).buildObject(qName);
	}
}
