package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import org.opensaml.core.xml.XMLObject;

/**
 * This interface provides method to send requests and receive responses over SOAP binding.
 * 
 */
public interface SOAPClient {

	/**
	 * Sends given XML object as a body of a SOAP message to a given URI and receives the response. The response is
	 * then parsed to an XML object of given type and returned.
	 * 
	 * @param <T> the type of the response object
	 * @param uri the request URI.
	 * @param requestBody the request object
	 * @param responseType the type of the response object
	 * @return the response object
	 * @throws BindingException if marshalling, upstream communication or response parsing fails.
	 */
	<T extends XMLObject> T send(String uri, XMLObject requestBody, Class<T> responseType) throws BindingException;

}
