package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when InResponseTo does not name the request that was sent.
 */
public class InvalidInResponseToException extends ValidationException {
    private final String expected;
    private final String actual;

    /**
     * The actual id is null when the attribute is missing.
     */
    public InvalidInResponseToException(String expected, String actual, String message) {
        super(message);
        this.expected = expected;
        this.actual = actual;
    }

    public String getExpected() {
        return expected;
    }

    public String getActual() {
        return actual;
    }
}
