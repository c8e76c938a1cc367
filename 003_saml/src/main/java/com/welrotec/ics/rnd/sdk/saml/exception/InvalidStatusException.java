/*
 * Validation failure for a response whose status is not acceptable, carrying the top-level status
 * code plus an optional second-level code, status message and status detail. Every shorter
 * constructor chains down to the six-argument one, which alone stores the fields. The short forms
 * therefore leave the three optional fields null.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when Response status is invalid.
 */
public class InvalidStatusException extends ValidationException {
    private final String statusCode;
    /**
     * Null unless one of the two full constructors was given a value.
     */
    private final String secondLevelStatusCode;
    private final String statusMessage;
    private final String statusDetail;

    /**
     * Chains through the five-argument constructor, which in turn supplies a null cause.
     */
    public InvalidStatusException(String statusCode, String message) {
        this(statusCode, null, null, null, message);
    }

    public InvalidStatusException(String statusCode, String message, Throwable e) {
        this(statusCode, null, null, null, message, e);
    }

    public InvalidStatusException(String statusCode, String secondLevelStatusCode, String statusMessage, String statusDetail, String message, Throwable throwable) {
        super(message, throwable);
        this.statusCode = statusCode;
        this.secondLevelStatusCode = secondLevelStatusCode;
        this.statusMessage = statusMessage;
        this.statusDetail = statusDetail;
    }

    /**
     * Same as the six-argument form with no cause attached.
     */
    public InvalidStatusException(String statusCode, String secondLevelStatusCode, String statusMessage, String statusDetail, String message) {
        this(statusCode, secondLevelStatusCode, statusMessage, statusDetail, message, null);
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getSecondLevelStatusCode() {
        return secondLevelStatusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getStatusDetail() {
        return statusDetail;
    }
}
