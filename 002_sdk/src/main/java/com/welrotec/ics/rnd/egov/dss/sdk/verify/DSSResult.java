package com.welrotec.ics.rnd.egov.dss.sdk.verify;

/**
 * Result returned by DSS from a request.
 * Result class specific for particular request type are inherited from this class.  
 */
public class DSSResult
{
	/** Result major code indicating that request was successful. */
	public static final String RESULT_MAJOR_SUCCESS = "urn:oasis:names:tc:dss:1.0:resultmajor:Success";

	/** Result major code. */
	protected String resultMajor;
	
	/** Result minor code. */
	protected String resultMinor;
	
	/** Verbose message. */
	protected String resultMessage;
	
	/** Message language. */
	protected String resultMessageLang;
	
	/** ID of the request. */
	protected String requestId;

	/**
	 * Create new object storing DSS result.
	 * 
	 * @param resultMajor Major status code.<br/>
	 * 					  Use {@link DSSResult#RESULT_MAJOR_SUCCESS} to check if request was successful.
	 * @param resultMinor minor status code.
	 * @param resultMessage Verbose message explaining the status code.
	 * @param resultMessageLang The language of the status message.
	 * @param requestId The request ID.
	 */
	public DSSResult(String resultMajor, String resultMinor, String resultMessage, String resultMessageLang, String requestId)
	{
		// Values are stored exactly as given, with no checks. Any of them may be null or empty.
		this.resultMajor = resultMajor;
		this.resultMinor = resultMinor;
		this.resultMessage = resultMessage;
		this.resultMessageLang = resultMessageLang;
		this.requestId = requestId;
	}

	/**
	 * @return Major status code to check if request was successful.
	 */
	public String getResultMajor() {
		// ResponseParserImpl creates DSSResultSuccess only when this equals RESULT_MAJOR_SUCCESS
		// exactly.
		return resultMajor;
	}


	/**
	 * @return Minor status code.
	 */
	public String getResultMinor() {
		return resultMinor;
	}


	/**
	 * @return Verbose message explaining the status code.
	 */
	public String getResultMessage() {
		return resultMessage;
	}

	/**
	 * @return The language of the status message.
	 */
	public String getResultMessageLang() {
		return resultMessageLang;
	}


	/**
	 * @return The request ID.
	 */
	public String getRequestId() {
		// Comes from Element.getAttribute when parsed, so it is an empty string, not null, if the
		// response root has no RequestID.
		return requestId;
	}


}
