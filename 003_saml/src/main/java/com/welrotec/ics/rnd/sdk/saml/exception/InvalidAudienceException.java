package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when the assertion audience does not include the SP.
 */
public class InvalidAudienceException extends ValidationException {
    public InvalidAudienceException(String message) {
        super(message);
    }
}
