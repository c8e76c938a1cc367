package com.welrotec.ics.rnd.egov.dss.sdk.verify.api;

import org.w3c.dom.Document;

/**
 * Partial verifier for {@link ResponseParser}
 */
public interface ResponseVerifier {
    /**
     * Verify a section of DSS response.
     *
     * @param document the incoming response
     */
    void verify(Document document);
}
