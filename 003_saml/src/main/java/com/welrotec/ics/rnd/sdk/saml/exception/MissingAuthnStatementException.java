package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when AuthnStatement is missing.
 */
public class MissingAuthnStatementException extends ValidationException {
    /**
     * A ValidationException, so catching ValidationException also covers this case.
     */
    public MissingAuthnStatementException(String message) {
        super(message);
    }
}
