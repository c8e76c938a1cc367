package com.welrotec.ics.rnd.egov.dss.sdk.util;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;
import com.welrotec.ics.rnd.egov.dss.sdk.verify.signature.MapNamespaceContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Helper for XML document related tasks.
 */
public class DocumentHelper {
	
	protected NamespaceContext namespaceContext; // for dss:, ds: elements/attributes lookup

    /**
     * Replaces the default context. With null, findElement evaluates without a context, so any
     * "dss:" or "ds:" path cannot be resolved.
     */
    public void setNamespaceContext(NamespaceContext namespaceContext) {
        this.namespaceContext = namespaceContext;
    }

    /**
	 * Create an instance, with a sane default for namespace context.
	 */
	public DocumentHelper() {
		// set default namespace context for our schema and signature
		Map<String, String> namespaceMap = new HashMap<String, String>();
		// Matching uses these URIs, not the prefixes written in the incoming XML. The prefixes
		// must match the ones in the XPath strings used by callers.
		namespaceMap.put("dss", "urn:oasis:names:tc:dss:1.0:core:schema");
		namespaceMap.put("ds", "http://www.w3.org/2000/09/xmldsig#");
		
		this.namespaceContext = new MapNamespaceContext(namespaceMap);
	}
	

	/**
	 * Parse document
	 * @param data the document data
	 * @return XML Document
	 */
	public Document parseXML(byte[] data) { 
		Document doc = null;
        // A null array fails here with a NullPointerException, before the try block is entered.
        InputStream dataStream = new ByteArrayInputStream(data);
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			 //disallow external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			//disallow doctype
			// With this set, any DOCTYPE in the input makes parse fail with a SAXException. A
			// parser without this feature throws ParserConfigurationException from setFeature.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			// Required so that prefixed XPath lookups in findElement match namespaced elements.
			dbf.setNamespaceAware(true);
			
			doc = dbf.newDocumentBuilder().parse(dataStream);					
			
		} catch (final NullPointerException e) {
			throw new RuntimeException("Input document cannot contain a DOCTYPE declaration.");
		} catch (final ParserConfigurationException e) {
			throw new RuntimeException("Error in parser configuration", e);
		} catch (final SAXException e) {
			throw new RuntimeException("Document parse error", e);
		} catch (final IOException e) {
			throw new RuntimeException("Document reading error", e);
		} finally {
			IOUtils.closeQuietly(dataStream);
		}
		
		return doc;
	}
	
	
	/**
	 * Converts document to string.
	 * 
	 * @param document The document.
	 * 
	 * @return The string representing the document.
	 */
	public String convertDocumentToString(Document document) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StreamResult streamResult = new StreamResult(baos);
			
			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			transformer.transform(new DOMSource(document), streamResult);
			
			// The transformer writes UTF-8 by default, so the bytes are decoded as UTF-8.
			return new String(baos.toByteArray(), StandardCharsets.UTF_8);
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException("Document output error", e);
		} catch (TransformerException e) {
			throw new RuntimeException("Document output error", e);
		}
	}


	/**
	 * Finds an element in document.
	 * 
	 * @param document XML document.
	 * @param elementXPath XPath of the element.
	 * @return Element found. 
	 */
	public Element findElement(Document document, String elementXPath) {
		XPathFactory xpf = XPathFactory.newInstance();
        XPath xpath = xpf.newXPath();
        
        if(namespaceContext != null)
        	xpath.setNamespaceContext(namespaceContext);
        
        Element element = null;
        try {
        	// Returns the first matching node in document order, or null if nothing matches. An
        	// attribute or text match fails the cast and is reported as ResponseVerifierException.
        	element = (Element) xpath.evaluate(elementXPath, document.getDocumentElement(), XPathConstants.NODE);
        } catch(Exception exc) {
        	throw new ResponseVerifierException(exc);
        }
        
		// Null when no node matched; callers must check before dereferencing.
		return element;
	}
}
