package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors while the SDK is set up.
 */
public class InitException extends RuntimeException
{
    public InitException(String message) {
        super(message);
    }

}
