/*
 * Contract for building an AttributeQuery from input data and sending it to obtain a SAML
 * Response.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.model.AttributeQueryInput;

import org.opensaml.saml.saml2.core.AttributeQuery;
import org.opensaml.saml.saml2.core.Response;

public interface AttributeClient {
    AttributeQuery createAttributeQuery(AttributeQueryInput attributeQueryInput) throws SAMLException;

    Response queryAttributes(AttributeQuery attributeQuery) throws SAMLException;
}
