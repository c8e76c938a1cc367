package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors while the signing key is loaded.
 */
public class KeyStoreException extends RuntimeException
{
    public KeyStoreException(String message) {
        super(message);
    }

    public KeyStoreException(Throwable cause) {
        super(cause);
    }

}
