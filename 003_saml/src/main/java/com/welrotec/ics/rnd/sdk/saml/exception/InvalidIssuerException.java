package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when the message Issuer is not the IDP.
 */
public class InvalidIssuerException extends ValidationException {
    public InvalidIssuerException(String message) {
        super(message);
    }
}
