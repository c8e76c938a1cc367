/*
 * Builds signed SAML 2.0 AttributeQuery messages and exchanges them with the IDP attribute service
 * over SOAP, returning the validated Response. createAttributeQuery reads SP metadata and the
 * signing credential from the configuration provider, assembles issuer, subject and requested
 * attributes, and signs the result last. queryAttributes sends a query to the IDP attribute
 * service location with the replaceable soapClient. It then checks the response with the
 * validation service against an input rebuilt from the query itself. The configuration is read
 * again on every call, so each call sees the provider's current configuration.
 */
package com.welrotec.ics.rnd.sdk.saml;

import com.welrotec.ics.rnd.sdk.saml.binding.DefaultHttpSOAPClient;
import com.welrotec.ics.rnd.sdk.saml.binding.SOAPClient;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpCredential;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpSigningCredential;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.exception.ValidationException;
import com.welrotec.ics.rnd.sdk.saml.model.AttributeQueryInput;
import com.welrotec.ics.rnd.sdk.saml.model.NameID;
import com.welrotec.ics.rnd.sdk.saml.util.Assert;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;
import com.welrotec.ics.rnd.sdk.saml.validation.DefaultMessageValidators;
import com.welrotec.ics.rnd.sdk.saml.validation.SAMLMessageValidator;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.opensaml.core.xml.XMLObjectBuilder;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.messaging.context.MessageContext;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Attribute;
import org.opensaml.saml.saml2.core.AttributeQuery;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Subject;

/**
 * Attribute client - default implementation
 */
public class AttributeClientImpl extends AbstractClient implements AttributeClient {

    /**
     * Transport for queryAttributes; defaults to the HTTP SOAP client and can be replaced through
     * setSoapClient, which affects only later queries.
     */
    private SOAPClient soapClient = new DefaultHttpSOAPClient();

    public AttributeClientImpl(ConfigurationProvider configurationProvider) {
        super(configurationProvider);
    }

    @Override
    protected List<SAMLMessageValidator> getDefaultMessageValidators() {
        // Supplies the attribute-service validator set, so responses to attribute queries are
        // checked by those rules rather than by another client's.
        return DefaultMessageValidators.getAttributeServiceValidators();
    }

    @Override
    public AttributeQuery createAttributeQuery(AttributeQueryInput attributeQueryInput) throws SAMLException {
        // The request ID and subject are required up front; the attribute map is not checked here
        // and is iterated directly below.
        Assert.notNull(attributeQueryInput, "attributeQueryInput must not be null");
        Assert.notNull(attributeQueryInput.getRequestId(), "Missing requestId in attributeQueryInput");
        Assert.notNull(attributeQueryInput.getSubject(), "Missing subject in attributeQueryInput");

        // Every configuration element this method needs is asserted non-null before any XML is
        // built, so a bad configuration fails before signing is attempted.
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
        Assert.notNull(configuration, "Configuration must not be null");

        SpMetadata spMetadata = configuration.getSpMetadata();
        Assert.notNull(spMetadata, "Missing SP metadata in configuration");

        SpSigningCredential signingCredential = configuration.getSpSigningCredential();
        Assert.notNull(signingCredential, "Missing SP signing credential in configuration");

        //Create the AttributeQuery object and set simple attributes
        AttributeQuery attributeQuery = buildXMLObject(AttributeQuery.DEFAULT_ELEMENT_NAME);
        attributeQuery.setVersion(SAMLVersion.VERSION_20);
        attributeQuery.setID(attributeQueryInput.getRequestId());
        attributeQuery.setIssueInstant(new DateTime());

        //Issuer: Attribute query issuer is SP entity ID
        Issuer issuer = buildXMLObject(Issuer.DEFAULT_ELEMENT_NAME);
        issuer.setValue(spMetadata.getEntityId());
        attributeQuery.setIssuer(issuer);

        //Subject
        NameID subjectNameID = attributeQueryInput.getSubject();

        Subject subject = buildXMLObject(Subject.DEFAULT_ELEMENT_NAME);

        // Copies all four fields of the SDK NameID onto the OpenSAML NameID; null fields are
        // passed through as they are.
        org.opensaml.saml.saml2.core.NameID nameID = buildXMLObject(org.opensaml.saml.saml2.core.NameID.DEFAULT_ELEMENT_NAME);
        nameID.setValue(subjectNameID.getValue());
        nameID.setFormat(subjectNameID.getFormat());
        nameID.setNameQualifier(subjectNameID.getNameQualifier());
        nameID.setSPProvidedID(subjectNameID.getSpProvidedID());

        subject.setNameID(nameID);

        attributeQuery.setSubject(subject);

        //Attributes
        for (Map.Entry<String, List<String>> entry : attributeQueryInput.getAttributeValues().entrySet()) {
            String attributeName = entry.getKey();

            Attribute attribute = buildXMLObject(Attribute.DEFAULT_ELEMENT_NAME);
            attribute.setName(attributeName);

            List<String> values = entry.getValue();
            if (values != null) {
                for (String value : values) {

                    // Builds each value as an XSAny under the AttributeValue element name, so the
                    // string is emitted as plain text content without an xsi:type.
                    XMLObjectBuilder xsAnyBuilder = SAMLUtils.getBuilderFactory().getBuilder(XSAny.TYPE_NAME);
                    XSAny attributeValue = (XSAny) xsAnyBuilder.buildObject(AttributeValue.DEFAULT_ELEMENT_NAME);

                    attributeValue.setTextContent(value);

                    attribute.getAttributeValues().add(attributeValue);
                }
            }

            attributeQuery.getAttributes().add(attribute);
        }

        //Sign
        getSigningService().sign(signingCredential, attributeQuery);

        return attributeQuery;
    }

    @Override
    public Response queryAttributes(AttributeQuery attributeQuery) throws SAMLException {
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
        Assert.notNull(configuration, "Configuration must not be null");

        SpMetadata spMetadata = configuration.getSpMetadata();
        Assert.notNull(spMetadata, "Missing SP metadata in configuration");

        IdpMetadata idpMetadata = configuration.getIdpMetadata();
        Assert.notNull(idpMetadata, "Missing IDP metadata in configuration");

        // The location is taken as configured and handed straight to the SOAP client.
        String attributeServiceLocation = idpMetadata.getAttributeServiceLocation();

        //Send request and receive response
        Response response = soapClient.send(attributeServiceLocation, attributeQuery, Response.class);

        //Validate
        validateAttributeQueryResponse(attributeQuery, response, spMetadata, idpMetadata, configuration.getSpEncryptingCredential());

        //Return response
        return response;
    }

    protected void validateAttributeQueryResponse(AttributeQuery attributeQuery, Response response, SpMetadata spMetadata, IdpMetadata idpMetadata, SpCredential spEncryptingCredential) throws ValidationException {
        MessageContext<Response> messageContext = new MessageContext<Response>();
        messageContext.setMessage(response);

        // Validation compares the response against the request's ID and subject, recovered here
        // from the query object instead of from the caller's original input.
        AttributeQueryInput requestInfo = createAttributeQueryInput(attributeQuery);

        getValidationService().validate(messageContext, requestInfo, idpMetadata, spMetadata, spEncryptingCredential);
    }

    private AttributeQueryInput createAttributeQueryInput(AttributeQuery attributeQuery) {
        // Only the ID and, when present, the subject NameID are carried over; a query without a
        // Subject or NameID yields an input holding the ID alone.
        AttributeQueryInput input = new AttributeQueryInput(attributeQuery.getID());

        Subject subject = attributeQuery.getSubject();
        if (subject != null) {
            org.opensaml.saml.saml2.core.NameID nameID = subject.getNameID();
            if (nameID != null) {
                input.setSubject(new NameID(nameID.getValue(), nameID.getFormat(), nameID.getNameQualifier(), nameID.getSPProvidedID()));
            }
        }

        return input;
    }


    //===================================================
    // Getters
    //===================================================

    public SOAPClient getSoapClient() {
        return soapClient;
    }

    //===================================================
    // Setters
    //===================================================

    public void setSoapClient(SOAPClient soapClient) {
        this.soapClient = soapClient;
    }
}
