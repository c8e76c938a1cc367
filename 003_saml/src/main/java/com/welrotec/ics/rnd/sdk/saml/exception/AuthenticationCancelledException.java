/*
 * Status failure for a cancelled authentication; both constructors pass their arguments straight
 * through, so the parent's getters return the status code and any second-level code, message and
 * detail.
 */
package com.welrotec.ics.rnd.sdk.saml.exception;

/**
 * Thrown when user cancelled authentication.
 */
public class AuthenticationCancelledException extends InvalidStatusException {
    public AuthenticationCancelledException(String statusCode, String message) {
        super(statusCode, message);
    }

    public AuthenticationCancelledException(String statusCode, String secondLevelStatusCode, String statusMessage, String statusDetail, String message) {
        super(statusCode, secondLevelStatusCode, statusMessage, statusDetail, message);
    }
}
