/*
 * Builds one XML Schema from the supplied schema streams once, at construction, and then parses
 * each incoming stream into a namespace-aware DOM that is validated against that schema while it
 * is parsed. Any problem becomes a ResponseVerifierException: a schema compile error, a parser
 * configuration error, an I/O error, or any warning or error raised during parsing. The schema and
 * the error handler are created once and shared by every parse call. A new DocumentBuilderFactory
 * and DocumentBuilder are made for each call.
 */
package com.welrotec.ics.rnd.egov.dss.sdk.verify.parser;

import com.welrotec.ics.rnd.egov.dss.sdk.exception.ResponseVerifierException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * DOM parser with post-schema-validation infoset retrieval.
 */
public class DomDocumentParserImpl implements DomDocumentParser {

    /**
     * Holds no state, so one instance serves every parse; it throws on the first warning, error or
     * fatal error reported to it.
     */
    private final ErrorHandler errorHandler = new SAXErrorHandlerImpl();
    private final Schema schema;

    /**
     * Constructor takes schema input streams of XMLSchema.
     * The streams are closed after the schema is built.
     */
    public DomDocumentParserImpl(Iterable<InputStream> schemaInputStreams) {
        // Each stream is recorded here as soon as it is taken from the iterable, so the finally
        // block closes every stream read so far even when newSchema fails.
        List<InputStream> ins = new ArrayList<InputStream>();
        try {
            SchemaFactory factory =
                    SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");

            List<Source> sources = new ArrayList<Source>();
            for (InputStream is: schemaInputStreams) {
                ins.add(is);
                sources.add(new StreamSource(is));
            }
            // All sources go into a single newSchema call, so the schema documents compile
            // together into one Schema object.
            Source[] schemaSources = new Source[sources.size()];
            schemaSources = sources.toArray(schemaSources);
            schema = factory.newSchema(schemaSources);
        } catch (SAXException e) {

            throw new ResponseVerifierException(e);
        } finally {
            for (InputStream in : ins) {
                IOUtils.closeQuietly(in);
            }
        }

    }

    @Override
    public Document parse(InputStream in) {
        try {
            DocumentBuilderFactory dbf =
                    DocumentBuilderFactory.newInstance();
            // reject external entities and DOCTYPE declarations
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setNamespaceAware(true);
            // Attaching the schema makes the builder validate while it parses, so together with
            // the throwing error handler parse returns only documents that passed validation.
            dbf.setSchema(schema);

            DocumentBuilder builder = dbf.newDocumentBuilder();
            // Schema validity errors are reported through error(), not fatalError(), so this
            // throwing handler is what turns them into a failed parse.
            builder.setErrorHandler(errorHandler);
            return builder.parse(in);
        } catch (ParserConfigurationException e) {
            throw new ResponseVerifierException(e);
        } catch (SAXException e) {
            throw new ResponseVerifierException(e);
        } catch (IOException e) {
            throw new ResponseVerifierException(e);
        }
    }

    @Override
    public Schema getSchema() {
        return schema;
    }

    /**
     * Error handler for SAX parser; treats warnings and errors alike as failures.
     */
    protected static class SAXErrorHandlerImpl implements ErrorHandler {
        /**
         * Even a warning aborts the parse.
         */
        @Override
        public void warning(SAXParseException exception) {
            throw new ResponseVerifierException(exception);
        }

        @Override
        public void error(SAXParseException exception) {
            throw new ResponseVerifierException(exception);
        }

        @Override
        public void fatalError(SAXParseException exception) {
            throw new ResponseVerifierException(exception);
        }
    }
}
