package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

import org.w3c.dom.Document;

/**
 * Defining the document population method for meshing together the SignRequest in the given Document element.
 */
public interface SignRequestPopulator {

    /**
     * Populates the signRequest element of the request document.
     *
     * @param document the request document
     * @return the populated document
     */
    public Document populateDocument(Document document);

}
