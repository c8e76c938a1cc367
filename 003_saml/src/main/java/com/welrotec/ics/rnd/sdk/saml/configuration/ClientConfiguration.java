/*
 * Holds the SP settings as a plain mutable bean: IDP and SP metadata plus separate credentials for
 * encryption and signing. Nothing is validated or defaulted, so any field is null until its setter
 * is called.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * Contains configuration properties of the SP module.
 * 
 */

public class ClientConfiguration {
	
	private IdpMetadata idpMetadata;
	private SpMetadata spMetadata;
	/**
	 * Typed more generally than the signing credential field, so the two cannot be swapped through
	 * these setters.
	 */
	private SpCredential spEncryptingCredential;
	private SpSigningCredential spSigningCredential;
	
	public IdpMetadata getIdpMetadata() {
		return idpMetadata;
	}
	
	public void setIdpMetadata(IdpMetadata idpMetadata) {
		this.idpMetadata = idpMetadata;
	}
	
	public SpMetadata getSpMetadata() {
		return spMetadata;
	}
	
	public void setSpMetadata(SpMetadata spMetadata) {
		this.spMetadata = spMetadata;
	}
	
	public SpCredential getSpEncryptingCredential() {
		return spEncryptingCredential;
	}
	
	public void setSpEncryptingCredential(SpCredential spEncryptingCredential) {
		this.spEncryptingCredential = spEncryptingCredential;
	}
	
	public SpSigningCredential getSpSigningCredential() {
		return spSigningCredential;
	}
	
	public void setSpSigningCredential(SpSigningCredential spSigningCredential) {
		this.spSigningCredential = spSigningCredential;
	}

}
