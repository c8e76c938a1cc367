package com.welrotec.ics.rnd.sdk.saml.configuration;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses metadata documents. Namespaces must be kept, because OpenSAML unmarshallers are chosen by
 * the element's qualified name.
 */
public class DocumentUtils {

    private DocumentUtils() {
    }

    /**
     * The caller keeps ownership of the stream.
     */
    public static Document parseDocument(InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(inputStream);
    }
}
