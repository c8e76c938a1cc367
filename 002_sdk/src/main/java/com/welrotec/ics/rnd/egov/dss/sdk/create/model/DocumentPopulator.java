package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

/**
 * Marker for populators that add an input document to the SignRequest.
 */
public interface DocumentPopulator extends SignRequestPopulator {

}
