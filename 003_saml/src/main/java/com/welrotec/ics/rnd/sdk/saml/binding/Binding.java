package com.welrotec.ics.rnd.sdk.saml.binding;

/**
 * Protocol bindings.
 */
public enum Binding {
	/** HTTP Redirect binding */
	HTTP_REDIRECT,
	/** HTTP POST binding */
	HTTP_POST
}
