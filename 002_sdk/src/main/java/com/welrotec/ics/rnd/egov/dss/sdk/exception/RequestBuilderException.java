package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors while a SignRequest is built.
 */
public class RequestBuilderException extends RuntimeException
{
    public RequestBuilderException(String message) {
        super(message);
    }

    public RequestBuilderException(String message, Throwable cause) {
        super(message, cause);
    }

    public RequestBuilderException(Throwable cause) {
        super(cause);
    }

}
