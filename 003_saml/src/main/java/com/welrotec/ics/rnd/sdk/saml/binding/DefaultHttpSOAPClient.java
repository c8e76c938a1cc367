package com.welrotec.ics.rnd.sdk.saml.binding;

import com.welrotec.ics.rnd.sdk.saml.exception.BindingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Default implementation of {@link SOAPClient} using Apache HTTP client.
 * 
 * <p>
 * The following HTTP headers are sent in all requests:
 * <ul>
 * <li><tt>Content-Type</tt>: <tt>text/xml; charset=UTF-8</tt></li>
 * <li><tt>SOAPAction</tt>: <tt>http://www.oasis-open.org/committees/security</tt></li>
 * <li><tt>Accept</tt>: <tt>text/xml</tt></li>
 * </ul>
 * </p>
 * 
 */
public class DefaultHttpSOAPClient extends AbstractSOAPClient implements SOAPClient {
	
	/**
	 * The same "text/xml" value is used for the request Content-Type, the Accept header and the
	 * check on the response.
	 */
	protected static final String TEXT_XML_MIME_TYPE = ContentType.TEXT_XML.getMimeType();
	protected static final String SAML_SOAP_ACTION = "http://www.oasis-open.org/committees/security";

	/**
	 * Posts the bytes as-is and returns the raw response body. Each call creates and closes its
	 * own client, so no connection is reused between calls. Any I/O failure, including one while
	 * reading the body, becomes a BindingException naming the URI.
	 */
	@Override
	protected byte[] send(String uri, byte[] requestBody) throws BindingException {
		//Prepare HTTP request entity
		ContentType requestContentType = ContentType.create(TEXT_XML_MIME_TYPE, StandardCharsets.UTF_8);
		HttpEntity requestEntity = new ByteArrayEntity(requestBody, requestContentType);
		//Prepare HTTP request
		HttpPost request = new HttpPost(uri);
		request.setEntity(requestEntity);
		request.setHeader("SOAPAction", SAML_SOAP_ACTION);
		request.setHeader("Accept", ContentType.TEXT_XML.getMimeType());
		//Execute HTTP request and read the response
		try (CloseableHttpClient httpClient = getHttpClient();
			 CloseableHttpResponse response = httpClient.execute(request);) {
			//Check if the response contains any entity
			HttpEntity responseEntity = response.getEntity();
			// A response with no body is rejected here, before validateContentType reads from the
			// entity.
			if (responseEntity == null) {
				throw new BindingException("Missing HTTP entity in response received from "+uri);
			}
			//Check the Content-Type and fail if it's invalid
			validateContentType(uri, responseEntity);
			//Read the response bytes and return them
			try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
				// The whole body is buffered in memory before it is returned.
				responseEntity.writeTo(buffer);
				return buffer.toByteArray();
			}
		} catch (IOException e) {
			throw new BindingException("An I/O error occured when communicating with SOAP service at "+uri, e);
		}
	}

	/**
	 * Checks if the {@code Content-Type} header of the response is {@code text/xml}.
	 * 
	 * @param uri the request URI
	 * @param entity the response entity
	 * @throws BindingException if the response entity does not contain the {@code Content-Type} header or if it's other
	 * than {@code text/xml}
	 */
	protected void validateContentType(String uri, HttpEntity entity) throws BindingException {
		// This is null when the entity carries no Content-Type header.
		ContentType contentType = ContentType.get(entity);
		if (contentType == null) {
			throw new BindingException("Missing Content-Type header in response received from "+uri);
		}
		String mimeType = contentType.getMimeType();
		// Only the MIME type is compared and any charset parameter is ignored. A SOAP 1.2 style
		// "application/soap+xml" response is rejected.
		if (!TEXT_XML_MIME_TYPE.equals(mimeType)) {
			throw new BindingException("Invalid MIME type in Content-Type header in response received from "+uri+". Expected "+TEXT_XML_MIME_TYPE+", but received "+mimeType);
		}
	}

	/**
	 * Returns a new instance of {@link CloseableHttpClient} using default configuration.
	 * 
	 * @return the new instance of {@link CloseableHttpClient}
	 */
	protected CloseableHttpClient getHttpClient() {
		return HttpClients.createDefault();
	}
}
