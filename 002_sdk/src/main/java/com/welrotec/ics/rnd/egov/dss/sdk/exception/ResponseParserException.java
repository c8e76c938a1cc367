package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors while a SignResponse is parsed.
 */
public class ResponseParserException extends RuntimeException
{
    public ResponseParserException(String message) {
        super(message);
    }

}
