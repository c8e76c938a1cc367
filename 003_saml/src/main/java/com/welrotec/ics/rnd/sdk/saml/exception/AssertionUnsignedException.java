package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Assertion is not signed but it should.
 */
public class AssertionUnsignedException extends ValidationException {
    /**
     * Message only. Nothing failed here; a required signature was absent.
     */
    public AssertionUnsignedException(String message) {
        super(message);
    }
}
