package com.welrotec.ics.rnd.egov.dss.sdk.verify;

/**
 * Unsuccesful response from DSS.
 */
public class DSSResultError extends DSSResult
{

	/**
	 * Create new object storing DSS response error result. 
	 */
	public DSSResultError(String requestId, String resultMajor, String resultMinor, String resultMessage, String resultMessageLang)
	{
		// The argument order differs from the superclass: requestId comes first here and last
		// there.
		super(resultMajor, resultMinor, resultMessage, resultMessageLang, requestId);
	}

}
