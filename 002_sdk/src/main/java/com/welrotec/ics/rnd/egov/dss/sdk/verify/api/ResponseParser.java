package com.welrotec.ics.rnd.egov.dss.sdk.verify.api;

import com.welrotec.ics.rnd.egov.dss.sdk.verify.DSSResult;

/**
 * Verifies the received DSS operations.
 */
public interface ResponseParser
{
	/**
	 * Parses and verifies the result of the DSS operation.
	 * Each check is done using a verifier.
	 * @param dssResponse The complete XML of DSS response.
     * @return The parsed result.
	 */
	DSSResult parseAndGetResult(String dssResponse);


    /**
     * Adds a verifier
     */
    void addVerifier(ResponseVerifier verifier);
}
