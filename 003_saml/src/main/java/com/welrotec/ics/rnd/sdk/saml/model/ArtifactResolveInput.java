/*
 * Carries a request id and the SAML artifact bytes for an artifact-resolve request, copying the
 * bytes once at construction.
 */
package com.welrotec.ics.rnd.sdk.saml.model;

import java.io.Serializable;

import org.bouncycastle.util.Arrays;

public class ArtifactResolveInput extends BaseInput implements Serializable{

	private final byte[] artifact;



	public ArtifactResolveInput(String requestId, byte[] artifact) {
		super(requestId);
		this.artifact = Arrays.copyOf(artifact, artifact.length);
	}

	public byte[] getArtifact() {
		return artifact;
	}




}
