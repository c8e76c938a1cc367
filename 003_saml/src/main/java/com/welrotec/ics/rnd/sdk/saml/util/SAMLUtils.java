package com.welrotec.ics.rnd.sdk.saml.util;

import java.security.SecureRandom;

import javax.xml.bind.DatatypeConverter;

import org.opensaml.core.xml.XMLObjectBuilderFactory;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.MarshallerFactory;
import org.opensaml.core.xml.io.UnmarshallerFactory;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.StatusResponseType;

/**
 * Access to the OpenSAML factories, which exist only after SAMLInitializer.initialize(), and
 * helpers for reading a response status.
 */
public class SAMLUtils {

	private static final SecureRandom RANDOM = new SecureRandom();

	private SAMLUtils() {

	}

	public static XMLObjectBuilderFactory getBuilderFactory() {
		return XMLObjectProviderRegistrySupport.getBuilderFactory();
	}

	public static MarshallerFactory getMarshallerFactory() {
		return XMLObjectProviderRegistrySupport.getMarshallerFactory();
	}

	public static UnmarshallerFactory getUnmarshallerFactory() {
		return XMLObjectProviderRegistrySupport.getUnmarshallerFactory();
	}

	/**
	 * 20 random bytes in hex behind an underscore, since an xs:ID may not start with a digit.
	 */
	public static String generateRequestId() {
		byte[] bytes = new byte[20];
		RANDOM.nextBytes(bytes);
		return "_" + DatatypeConverter.printHexBinary(bytes).toLowerCase();
	}

	public static String getSecondLevelStatusCode(StatusResponseType response) {
		Status status = response.getStatus();
		if (status == null || status.getStatusCode() == null) {
			return null;
		}
		StatusCode secondLevel = status.getStatusCode().getStatusCode();
		return secondLevel == null ? null : secondLevel.getValue();
	}

	public static String getStatusMessage(StatusResponseType response) {
		Status status = response.getStatus();
		if (status == null || status.getStatusMessage() == null) {
			return null;
		}
		return status.getStatusMessage().getMessage();
	}

	/**
	 * The text of the StatusDetail element as it was received; null when absent or not built from
	 * a document.
	 */
	public static String getStatusDetail(StatusResponseType response) {
		Status status = response.getStatus();
		if (status == null || status.getStatusDetail() == null || status.getStatusDetail().getDOM() == null) {
			return null;
		}
		return status.getStatusDetail().getDOM().getTextContent();
	}
}
