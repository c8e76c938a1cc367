/*
 * Creates signed ArtifactResolve requests and resolves them over SOAP. createArtifactResolve
 * checks the input and configuration, builds the request with the SP entity ID as issuer and the
 * artifact in Base64, and signs it as the last step. resolve reads the endpoint index from the
 * artifact, looks up the matching artifact resolution service in the IdP metadata and sends the
 * request there. It then runs the validation service over the ArtifactResponse, together with data
 * rebuilt from the request, and returns the embedded message.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.DefaultHttpSOAPClient;
import com.welrotec.ics.rnd.sdk.saml.binding.SOAPClient;
import com.welrotec.ics.rnd.sdk.saml.configuration.ArtifactResolutionService;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.ArtifactResolveInput;
import com.welrotec.ics.rnd.sdk.saml.util.Assert;
import com.welrotec.ics.rnd.sdk.saml.validation.DefaultMessageValidators;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;

import java.util.List;

import javax.xml.bind.DatatypeConverter;

import org.joda.time.DateTime;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Artifact;
import org.opensaml.saml.saml2.core.ArtifactResolve;
import org.opensaml.saml.saml2.core.ArtifactResponse;
import org.opensaml.saml.saml2.core.Issuer;

public class ArtifactResolutionClientImpl extends AbstractClient implements ArtifactResolutionClient {

    private SOAPClient soapClient = new DefaultHttpSOAPClient();

    public ArtifactResolutionClientImpl(ConfigurationProvider configurationProvider) {
        super(configurationProvider);
    }

    @Override
    public ArtifactResolve createArtifactResolve(ArtifactResolveInput artifactResolveInput) throws SAMLException {
        Assert.notNull(artifactResolveInput, "artifactResolveInput must not be null");
        Assert.notNull(artifactResolveInput.getRequestId(), "Missing requestId in artifactResolveInput");
        byte[] artifactBytes = artifactResolveInput.getArtifact();
        Assert.notNull(artifactBytes, "Missing artifact in artifactResolveInput");

        // Each call asks the provider for the configuration again, so a change there applies to
        // the next request.
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
        Assert.notNull(configuration, "Configuration must not be null");
        SpMetadata spMetadata = configuration.getSpMetadata();
        Assert.notNull(spMetadata, "Missing SP metadata in configuration");
        SpSigningCredential signingCredential = configuration.getSpSigningCredential();
        Assert.notNull(signingCredential, "Missing SP signing credential in configuration");

        ArtifactResolve artifactResolve = buildXMLObject(ArtifactResolve.DEFAULT_ELEMENT_NAME);
        artifactResolve.setVersion(SAMLVersion.VERSION_20);
        artifactResolve.setID(artifactResolveInput.getRequestId());
        // The issue instant is taken when the request is built, not when it is sent.
        artifactResolve.setIssueInstant(new DateTime());

        Issuer issuer = buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(spMetadata.getEntityId());
        artifactResolve.setIssuer(issuer);

        Artifact artifact = buildXMLObject(Artifact.DEFAULT_ELEMENT_NAME);
        // The raw artifact bytes are Base64-encoded here; resolve and createArtifactResolveInput
        // decode this same text back into bytes.
        artifact.setArtifact(DatatypeConverter.printBase64Binary(artifactBytes));
        artifactResolve.setArtifact(artifact);

        // Signing comes last because any change to the request afterwards would break the
        // signature.
        getSigningService().sign(signingCredential, artifactResolve);

        return artifactResolve;
    }

    @Override
    public SAMLObject resolve(ArtifactResolve artifactResolve) throws SAMLException {
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
        Assert.notNull(configuration, "Configuration must not be null");
        SpMetadata spMetadata = configuration.getSpMetadata();
        Assert.notNull(spMetadata, "Missing SP metadata in configuration");
        IdpMetadata idpMetadata = configuration.getIdpMetadata();
        Assert.notNull(idpMetadata, "Missing IDP metadata in configuration");

        String artifactBase64 = artifactResolve.getArtifact().getArtifact();
        byte[] artifact = DatatypeConverter.parseBase64Binary(artifactBase64);
        // At least four bytes are required because the index occupies bytes 2 and 3.
        if (artifact.length < 4) {
            throw new SAMLException("Artifact too short to hold an endpoint index: " + artifactBase64);
        }

        // Endpoint index is stored big-endian in bytes 2 and 3 of the artifact
        int index = ((artifact[2] & 0xFF) << 8) | (artifact[3] & 0xFF);

        // Masking with 0xFF stops Java's signed bytes from sign-extending. For example, bytes 2
        // and 3 of 0x01 and 0xFF give (1 << 8) | 255 = 511 rather than a negative value, and 511
        // is then the index looked up here.
        ArtifactResolutionService artifactResolutionService = idpMetadata.getArtifactResolutionServiceForIndex(index);
        if (artifactResolutionService == null) {
            throw new SAMLException("No artifact resolution service found in IDP metadata for index " + index);
        }
        String location = artifactResolutionService.getLocation();

        // The signed request is posted to that service location, and an ArtifactResponse is
        // expected in return.
        ArtifactResponse artifactResponse = soapClient.send(location, artifactResolve, ArtifactResponse.class);

        // Validation runs before the inner message is read, so a response that fails it never
        // hands back its payload.
        validateArtifactResponse(artifactResolve, artifactResponse, spMetadata, idpMetadata,
                configuration.getSpEncryptingCredential());

        SAMLObject message = artifactResponse.getMessage();
        // A response that passes validation but carries no inner message is still rejected.
        if (message == null) {
            throw new SAMLException("Missing message in artifact response received from " + location + " for artifact "
                    + artifactBase64);
        }

        return message;
    }

    /**
     * This uses no instance state, which matters because the AbstractClient constructor calls it
     * before this class's fields are set.
     */
    @Override
    protected List<SAMLMessageValidator> getDefaultMessageValidators() {
        return DefaultMessageValidators.getArtifactResolutionServiceValidators();
    }

    /**
     * The request ID and artifact are rebuilt from the sent ArtifactResolve so that the validation
     * service receives them alongside the response; the SP encrypting credential is passed through
     * unchanged.
     */
    protected void validateArtifactResponse(ArtifactResolve artifactResolve, ArtifactResponse artifactResponse,
            SpMetadata spMetadata, IdpMetadata idpMetadata, SpCredential spEncryptingCredential)
            throws ValidationException {

        MessageContext<ArtifactResponse> messageContext = new MessageContext<>();
        messageContext.setMessage(artifactResponse);

        ArtifactResolveInput requestInfo = createArtifactResolveInput(artifactResolve);

        getValidationService().validate(messageContext, requestInfo, idpMetadata, spMetadata, spEncryptingCredential);
    }

    private ArtifactResolveInput createArtifactResolveInput(ArtifactResolve artifactResolve) {
        String requestId = artifactResolve.getID();
        byte[] artifact;
        // A missing artifact element becomes an empty array rather than null.
        if (artifactResolve.getArtifact() == null) {
            artifact = new byte[0];
        } else {
            artifact = DatatypeConverter.parseBase64Binary(artifactResolve.getArtifact().getArtifact());
        }
        return new ArtifactResolveInput(requestId, artifact);
    }

    public SOAPClient getSoapClient() {
        return soapClient;
    }

    public void setSoapClient(SOAPClient soapClient) {
        this.soapClient = soapClient;
    }
}
