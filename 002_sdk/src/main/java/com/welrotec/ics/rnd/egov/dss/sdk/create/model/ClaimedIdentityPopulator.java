package com.welrotec.ics.rnd.egov.dss.sdk.create.model;

/**
 * <p>Basic interface for ClaimedIdentityPopulator classes
 */
public interface ClaimedIdentityPopulator extends SignRequestPopulator {

}
