package com.welrotec.ics.rnd.egov.dss.sdk.verify;

/**
 * Successful response from DSS.
 */
public class DSSResultSuccess extends DSSResult
{

	/**
	 * Result document data signed by DSS.
	 */
	protected byte[] documentData;

	/**
	 * Create new object storing DSS response result. 
	 */
	public DSSResultSuccess(String requestId, String resultMajor, String resultMinor, String resultMessage, String resultMessageLang, byte documentData[])
	{
		super(resultMajor, resultMinor, resultMessage, resultMessageLang, requestId);
		// The array is stored without copying.
		this.documentData = documentData;
	}

	/**
	 * @return Result document data signed by DSS.
	 */
	public byte[] getDocumentData() {
		// This is the same array, not a copy, so a caller's changes alter this result.
		return documentData;
	}

}
