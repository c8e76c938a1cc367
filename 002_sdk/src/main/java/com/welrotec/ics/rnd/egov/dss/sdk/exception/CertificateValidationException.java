package com.welrotec.ics.rnd.egov.dss.sdk.exception;

/**
 * Used for reporting errors during certificate validation.
 */
public class CertificateValidationException extends ResponseVerifierException {

}
