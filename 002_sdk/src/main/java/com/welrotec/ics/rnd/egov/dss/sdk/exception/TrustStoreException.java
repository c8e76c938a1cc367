package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors while the trust store is loaded.
 */
public class TrustStoreException extends RuntimeException
{
    public TrustStoreException(Throwable cause) {
        super(cause);
    }

}
