/*
 * Reads SAML 2.0 service-provider metadata from a file or stream into an SpMetadata holding the
 * entity ID, whether AuthnRequests are signed, and the assertion consumer and single logout URLs.
 * load(File) only opens the file and hands the stream to load(InputStream). That method parses the
 * XML into a DOM, unmarshals the root element with OpenSAML, and picks its values from the
 * SPSSODescriptor for the SAML 2.0 protocol. Parse and I/O failures surface as MetadataException,
 * and a missing descriptor or ACS as its subclasses.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

import com.welrotec.ics.rnd.sdk.saml.exception.MetadataException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingAssertionConsumerServiceException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSPSSODescriptorException;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.core.xml.io.Unmarshaller;
import org.opensaml.core.xml.io.UnmarshallerFactory;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.metadata.AssertionConsumerService;
import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.SPSSODescriptor;
import org.opensaml.saml.saml2.metadata.SingleLogoutService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * SP metadata
 */
public class SpMetadata extends AbstractMetadata {
    /**
     * Message used for every wrapped I/O, parse or unmarshalling failure in both load methods.
     */
    protected static final String ERROR_LOADING_METADATA = "Error loading SP metadata";

    /**
     * Always non-null on an object returned by load; the setter accepts any value, including null.
     */
    private String acsLocation;
    /**
     * Stays null after load when no Redirect or POST SingleLogoutService is listed.
     */
    private String slsLocation;
    private String slsResponseLocation;
    private boolean authnRequestsSigned;

    public static SpMetadata load(File file) throws MetadataException {
        // try-with-resources closes the file even when parsing fails; an IOException from opening
        // or closing the file becomes a MetadataException.
        try (InputStream inputStream = new FileInputStream(file)) {
            return load(inputStream);
        } catch (IOException e) {
            throw new MetadataException(ERROR_LOADING_METADATA, e);
        }
    }

    public static SpMetadata load(InputStream inputStream) throws MetadataException {
        EntityDescriptor edesc;
        try {
            Document doc = DocumentUtils.parseDocument(inputStream);
            Element metadataRoot = doc.getDocumentElement();
            UnmarshallerFactory unmarshallerFactory = SAMLUtils.getUnmarshallerFactory();
            Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(metadataRoot);
            // The root must unmarshal to an EntityDescriptor; any other root type makes this cast
            // throw ClassCastException, which the catch below does not wrap.
            edesc = (EntityDescriptor)unmarshaller.unmarshall(metadataRoot);
        } catch (UnmarshallingException | ParserConfigurationException | SAXException | IOException e) {
            throw new MetadataException(ERROR_LOADING_METADATA, e);
        }
        // Returns the SP descriptor whose protocolSupportEnumeration lists SAML 2.0; null leads to
        // MissingSPSSODescriptorException in the else branch.
        SPSSODescriptor spDesc = edesc.getSPSSODescriptor(SAMLConstants.SAML20P_NS);
        if (spDesc != null) {
            // The attribute is optional, so an absent value (null) counts as false.
            boolean authnRequestsSigned = Boolean.TRUE.equals(spDesc.isAuthnRequestsSigned());
            String acsLocation = null;
            // The first match in document order wins, without regard to index or isDefault; for
            // example, if an Artifact ACS comes before a POST ACS, the POST location is used.
            for (AssertionConsumerService svc : spDesc.getAssertionConsumerServices()) {
                if (svc.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI) ||
                    svc.getBinding().equals(SAMLConstants.SAML2_POST_BINDING_URI)) {
                    acsLocation = svc.getLocation();
                    // This one will be used; there may be others, e.g.: Artifact,
                    // but we don't support that
                    break;
                }
            }
            // Loading fails unless a Redirect or POST ACS was found.
            if (acsLocation == null) {
                throw new MissingAssertionConsumerServiceException(
                    "Missing AssertionConsumerService in SP metadata");
            }
            String slsLocation = null;
            String slsResponseLocation = null;
            // Unlike the ACS, a logout service is optional; with no match, both logout fields stay
            // null.
            for (SingleLogoutService sls : spDesc.getSingleLogoutServices()) {
                if (sls.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI) ||
                    sls.getBinding().equals(SAMLConstants.SAML2_POST_BINDING_URI)) {
                    slsResponseLocation = sls.getResponseLocation();
                    slsLocation = sls.getLocation();
                    // This one will be used; there may be others, e.g.: SOAP,
                    // but we don't support that
                    break;
                }
            }
            // Example: a POST service with Location "/slo" and no ResponseLocation sets both
            // fields to "/slo".
            if (slsResponseLocation == null) {
                // use slsLocation when there is no slsResponseLocation
                slsResponseLocation = slsLocation;
            }
            // The object is built only after every check has passed, so a returned instance always
            // has an ACS location.
            SpMetadata metadata = new SpMetadata();
            metadata.setEntityId(edesc.getEntityID());
            metadata.setAuthnRequestsSigned(authnRequestsSigned);
            metadata.setAcsLocation(acsLocation);
            metadata.setSlsLocation(slsLocation);
            metadata.setSlsResponseLocation(slsResponseLocation);
            return metadata;
        } else {
            throw new MissingSPSSODescriptorException(
                "Missing SPSSODescriptor in SP metadata");
        }
    }

    public String getAcsLocation() {
        return acsLocation;
    }

    public void setAcsLocation(String acsLocation) {
        this.acsLocation = acsLocation;
    }

    public boolean isAuthnRequestsSigned() {
        return authnRequestsSigned;
    }

    public void setAuthnRequestsSigned(boolean authnRequestsSigned) {
        this.authnRequestsSigned = authnRequestsSigned;
    }

    public String getSlsLocation() {
        return slsLocation;
    }

    public void setSlsLocation(String slsLocation) {
        this.slsLocation = slsLocation;
    }

    public String getSlsResponseLocation() {
        return slsResponseLocation;
    }

    public void setSlsResponseLocation(String slsResponseLocation) {
        this.slsResponseLocation = slsResponseLocation;
    }
}
