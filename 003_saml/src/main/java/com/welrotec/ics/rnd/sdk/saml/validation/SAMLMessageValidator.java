/*
 * One validation rule with separate hooks for requests and responses; it signals rejection by
 * throwing ValidationException.
 */
package com.welrotec.ics.rnd.sdk.saml.validation;

import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;

public interface SAMLMessageValidator {

    void validateRequest(SAMLMessageValidatorContext context) throws ValidationException;

    void validateResponse(SAMLMessageValidatorContext context) throws ValidationException;
}
