/*
 * Contract for creating an ArtifactResolve request from artifact input and exchanging it for the
 * SAML message that the artifact refers to.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.model.ArtifactResolveInput;

import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.saml2.core.ArtifactResolve;

public interface ArtifactResolutionClient {
    ArtifactResolve createArtifactResolve(ArtifactResolveInput artifactResolveInput) throws SAMLException;
    SAMLObject resolve(ArtifactResolve artifactResolve) throws SAMLException;
}
