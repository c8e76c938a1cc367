/*
 * Runs OpenSAML's one-time initialization and reports a failure as the SDK's own exception. It has
 * to run before any SAML object builders are used.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.exception.SdkInitializationException;

import org.opensaml.core.config.InitializationException;
import org.opensaml.core.config.InitializationService;

/**
 * SAML Initializer. Initializes OpenSAML library.
 *
 */
public class SAMLInitializer {

    /**
     * Only the static initialize method is meant to be used.
     */
    private SAMLInitializer() {
    }

    public static void initialize() throws SdkInitializationException {
        try {
            InitializationService.initialize();
        } catch (InitializationException e) {
            throw new SdkInitializationException("Error initializing SAML SDK: OpenSAML library initialization failed", e);
        }
    }
}
