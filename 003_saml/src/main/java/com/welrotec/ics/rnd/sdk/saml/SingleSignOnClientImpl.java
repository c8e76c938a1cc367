/*
 * Builds SAML AuthnRequests from the client configuration and caller input, sends them to the IdP
 * single sign-on location through an encoder chosen by binding, and turns a validated Response
 * into a SAMLCredential. Configuration is read from the ConfigurationProvider on every call rather
 * than cached. Signing, encoder lookup, validation and sendMessage are inherited from
 * AbstractFrontChannelClient. processAuthnResponse passes its AuthnRequestInput to the validation
 * service together with the IdP and SP metadata, and reads assertions only after validation
 * returns. The credential comes from the first assertion carrying a bearer subject confirmation,
 * with plaintext assertions searched before encrypted ones.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.Binding;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.AssertionDecryptionException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSubjectConfirmationException;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.AuthenticationMethod;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.model.NameID;
import com.welrotec.ics.rnd.sdk.saml.model.SAMLCredential;
import com.welrotec.ics.rnd.sdk.saml.util.AssertionDecrypter;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;
import com.welrotec.ics.rnd.sdk.saml.validation.DefaultMessageValidators;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.app.VelocityEngine;
import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.saml2.binding.encoding.impl.BaseSAML2MessageEncoder;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.EncryptedAssertion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.RequestedAuthnContext;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.metadata.SingleSignOnService;
import org.opensaml.xmlsec.encryption.support.DecryptionException;

public class SingleSignOnClientImpl extends AbstractFrontChannelClient implements SingleSignOnClient {

	public SingleSignOnClientImpl(ConfigurationProvider configurationProvider, VelocityEngine velocityEngine) {
		super(configurationProvider, velocityEngine);
	}

	/**
	 * Overrides the base-class hook so that this client's default validators are the single
	 * sign-on set from DefaultMessageValidators.
	 */
	@Override
	protected List<SAMLMessageValidator> getDefaultMessageValidators() {
		return DefaultMessageValidators.getSingleSignOnValidators();
	}
	
	/**
	 * Sets the SP ACS URL, the IdP SSO location as destination, the current time and the caller's
	 * ID, ForceAuthn and IsPassive flags, then signs last if the SP metadata asks for signed
	 * requests.
	 */
	@Override
	public AuthnRequest createAuthnRequest(AuthnRequestInput authnRequestInput) throws SAMLException {
		
		// Retrieve the configuration
		ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
		SpMetadata spMetadata = configuration.getSpMetadata();
		SpSigningCredential signingCredential = configuration.getSpSigningCredential();
		IdpMetadata idpMetadata = configuration.getIdpMetadata();

		// Create the SAMl object
		AuthnRequest request = buildXMLObject(AuthnRequest.DEFAULT_ELEMENT_NAME);

		// Configure the request basic fields
		request.setAssertionConsumerServiceURL(spMetadata.getAcsLocation());
		request.setDestination(idpMetadata.getSsoLocation());
		// The issue instant is taken when the request is created, so a request built well before
		// it is sent carries that earlier time.
		request.setIssueInstant(new DateTime());
		// The ID is taken from the input rather than generated here, so the caller owns its
		// uniqueness; the same input object is later handed to processAuthnResponse.
		request.setID(authnRequestInput.getRequestId());
		request.setForceAuthn(authnRequestInput.isForceAuthn());
		request.setIsPassive(authnRequestInput.isPassive());

		// Set the SP name in the issuer
		Issuer issuer = buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
		issuer.setValue(spMetadata.getEntityId());
		request.setIssuer(issuer);

		// A null or empty method list leaves the request without any RequestedAuthnContext
		// element.
		if ((authnRequestInput.getAuthenticationMethods() != null) && !authnRequestInput.getAuthenticationMethods().isEmpty()) {

			RequestedAuthnContext rac = buildXMLObject(RequestedAuthnContext.DEFAULT_ELEMENT_NAME);

			// One AuthnContextClassRef is added per method, in list order; no Comparison attribute
			// is set here.
			for (AuthenticationMethod authenticationMethod : authnRequestInput.getAuthenticationMethods()) {
				AuthnContextClassRef classRef = buildXMLObject(AuthnContextClassRef.DEFAULT_ELEMENT_NAME);
				classRef.setAuthnContextClassRef(authenticationMethod.getUri());
				
				rac.getAuthnContextClassRefs().add(classRef);
			}

			request.setRequestedAuthnContext(rac);
		}

		// Sign the request if needed
		if (spMetadata.isAuthnRequestsSigned()) {
			getSigningService().sign(signingCredential, request);
		}

		return request;
	}
	
	@Override
	public void sendAuthnRequest(AuthnRequest authnRequest, Binding binding, HttpServletResponse httpResponse) throws SAMLException {
		// Delegates with a null RelayState.
		sendAuthnRequest(authnRequest, binding, null, httpResponse);
	}

	/**
	 * The encoder is looked up first, so an unsupported binding fails with BindingException before
	 * any endpoint object is built. The endpoint only carries the IdP SSO location for
	 * sendMessage.
	 */
	@Override
	public void sendAuthnRequest(AuthnRequest authnRequest, Binding binding, String relayState, HttpServletResponse httpResponse) throws SAMLException {

		// Prepare the encoder
		BaseSAML2MessageEncoder messageEncoder = getBindingEncoderProvider().get(binding);
		
		// Retrieve the endpoint metadata
		IdpMetadata idpMetadata = getConfigurationProvider().getClientConfiguration().getIdpMetadata();

		// Build the SAML object that represents the endpoint
		SingleSignOnService ssoEndpoint = (SingleSignOnService) SAMLUtils.getBuilderFactory()
				.getBuilder(SingleSignOnService.DEFAULT_ELEMENT_NAME)
				.buildObject(SingleSignOnService.DEFAULT_ELEMENT_NAME);
		
		ssoEndpoint.setLocation(idpMetadata.getSsoLocation());

		// Send the request
		sendMessage(authnRequest, relayState, ssoEndpoint, messageEncoder, httpResponse);	
	}

	@Override
	public SAMLCredential processAuthnResponse(MessageContext<Response> messageContext, AuthnRequestInput authnRequestInput)
			throws ValidationException {
		
		// Fails with an unchecked IllegalStateException, not a ValidationException, when no
		// validation service has been set.
		if (getValidationService() == null) {
			throw new IllegalStateException("Validation service not set!");
		}
		
		ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
		SpMetadata spMetadata = configuration.getSpMetadata();
		IdpMetadata idpMetadata = configuration.getIdpMetadata();
		SpCredential spEncryptingCredential = configuration.getSpEncryptingCredential();

		// Validate the message
		getValidationService().validate(messageContext, authnRequestInput, idpMetadata, spMetadata, spEncryptingCredential);

		return createSAMLCredential(messageContext.getMessage(), idpMetadata, spEncryptingCredential);
	}
	
	/**
	 * Takes the first plaintext assertion with a bearer confirmation. If there is none, it
	 * decrypts encrypted assertions in order with the SP encrypting credential until one matches.
	 * It then builds the credential from that assertion's name ID, session index, attributes and
	 * authentication context.
	 */
	protected SAMLCredential createSAMLCredential(Response response, IdpMetadata idpMetadata, SpCredential spEncryptingCredential)
			throws ValidationException {

		List<Assertion> assertionList = response.getAssertions();
		Assertion subjectAssertion = null;

		// Only the first matching plaintext assertion is used; later ones are ignored.
		for (Assertion assertion : assertionList) {
			if (isSubjectAssertion(assertion)) {
				subjectAssertion = assertion;
				break;
			}
		}

		// Encrypted assertions are consulted only when no plaintext assertion matched.
		if (subjectAssertion == null) {

			List<EncryptedAssertion> encryptedAssertions = response.getEncryptedAssertions();
			if ((encryptedAssertions != null) && !encryptedAssertions.isEmpty()) {

				AssertionDecrypter decrypter = new AssertionDecrypter(spEncryptingCredential);

				// Decryption stops at the first match, so later encrypted assertions are never
				// decrypted. A DecryptionException on any attempt aborts the whole call, even if a
				// later assertion would have matched.
				for (EncryptedAssertion encryptedAssertion : encryptedAssertions) {
					try {
						Assertion assertion = decrypter.decrypt(encryptedAssertion);
						if (isSubjectAssertion(assertion)) {
							subjectAssertion = assertion;
							break;
						}
					} catch (DecryptionException e) {
						throw new AssertionDecryptionException("Error to decrypt assertion", e);
					}
				}
			}
		}

		// Reached when neither list yields a bearer assertion, including a response with no
		// assertions at all.
		if (subjectAssertion == null) {
			throw new MissingSubjectConfirmationException("Response doesn't contain valid subject confirmation");
		}

		// Get the authentication method, if present
		AuthenticationMethod authnMethod = null;
		// If several AuthnStatements carry a context class reference, the last one wins. authnMethod
		// stays null when none does.
		for (AuthnStatement statement : subjectAssertion.getAuthnStatements()) {
			AuthnContext authnContext = statement.getAuthnContext();
			if (authnContext != null && authnContext.getAuthnContextClassRef() != null) {
				authnMethod = new AuthenticationMethod(authnContext.getAuthnContextClassRef().getAuthnContextClassRef());
			}
		}

		// getSubject() is non-null here because isSubjectAssertion required a subject.
		NameID nameID = createNameID(subjectAssertion.getSubject().getNameID());
		// The session index comes from the first AuthnStatement, while the loop above keeps the
		// class reference of the last one that has it.
		String sessionIndex = getSessionIndex(subjectAssertion);
		Map<String, List<String>> attributes = getAttributes(subjectAssertion);

		// The issuer entity ID in the credential comes from the configured IdP metadata, not from
		// the Issuer element of the response.
		return new SAMLCredential(nameID, sessionIndex, attributes, idpMetadata.getEntityId(), authnMethod);
	}

	/**
	 * Returns true if any SubjectConfirmation uses the bearer method. An assertion with no
	 * subject, or with only other methods such as holder-of-key, gives false.
	 */
	protected boolean isSubjectAssertion(Assertion assertion) {
		
		if ((assertion.getSubject() != null) && (assertion.getSubject().getSubjectConfirmations() != null)) {
			for (SubjectConfirmation subjectConf : assertion.getSubject().getSubjectConfirmations()) {
				if (SubjectConfirmation.METHOD_BEARER.equals(subjectConf.getMethod())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Copies value, format, name qualifier and SP-provided ID into the SDK model; the SP name
	 * qualifier is not carried over.
	 */
	protected NameID createNameID(org.opensaml.saml.saml2.core.NameID nameId) {
		return new NameID(nameId.getValue(), nameId.getFormat(), nameId.getNameQualifier(), nameId.getSPProvidedID());
	}
	
	/**
	 * Returns null for a null assertion or one without AuthnStatements; with several statements
	 * only the first one's SessionIndex is returned.
	 */
	protected String getSessionIndex(Assertion assertion) {
		
		if (assertion != null) {
			List<AuthnStatement> authnStatements = assertion.getAuthnStatements();
			if ((authnStatements != null) && !authnStatements.isEmpty()) {
				return authnStatements.get(0).getSessionIndex();
			}
		}
		
		return null;
	}

	/**
	 * A LinkedHashMap keeps attributes in first-seen order. A name that repeats, even across
	 * statements, has its value list replaced by the later one while keeping its original
	 * position, e.g. mail=[a] then mail=[b] yields mail=[b].
	 */
	protected Map<String, List<String>> getAttributes(Assertion assertion) {

		Map<String, List<String>> attributes = new LinkedHashMap<String, List<String>>();

		for (AttributeStatement attributeStatement : assertion.getAttributeStatements()) {
			for (Attribute attribute : attributeStatement.getAttributes()) {
				String name = attribute.getName();
				List<String> values = new ArrayList<String>();

				for (XMLObject attributeValue : attribute.getAttributeValues()) {
					// Each value is the DOM text content, so an element with nested children
					// yields all of its descendant text joined together.
					values.add(attributeValue.getDOM().getTextContent());
				}
				attributes.put(name, values);
			}
		}

		return attributes;
	}
}
