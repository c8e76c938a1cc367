package com.welrotec.ics.rnd.sdk.saml.util;

/**
 * Argument checks that fail with the unchecked IllegalArgumentException.
 */
public class Assert {

	private Assert() {

	}

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
