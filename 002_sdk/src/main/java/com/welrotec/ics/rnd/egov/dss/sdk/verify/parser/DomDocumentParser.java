package com.welrotec.ics.rnd.egov.dss.sdk.verify.parser;

import java.io.InputStream;

import javax.xml.validation.Schema;

import org.w3c.dom.Document;

/**
 * This interface represents parser for extracting {@link  org.w3c.dom.Document} from {@link InputStream} against XML
 * schema.
 */
public interface DomDocumentParser {

    /**
     * Parse DOM document froma  stream, and validate it against XML schema.
     */
    public Document parse(InputStream inputStream);

    /**
     * Gets XML schema used to validate documents.
     */
    public Schema getSchema();
}
