/*
 * Builds an IdpMetadata from an identity provider's SAML 2.0 EntityDescriptor XML. The stream is
 * parsed to a DOM and unmarshalled through OpenSAML. The IDPSSODescriptor then supplies the entity
 * ID, sign-on and logout locations, signing certificates and artifact resolution endpoints. An
 * optional AttributeAuthorityDescriptor supplies the attribute service location. When a required
 * part is absent or malformed, loading throws MetadataException or one of the Missing exceptions
 * thrown below. getArtifactResolutionServiceForIndex searches the endpoint list built during
 * loading.
 */
package com.welrotec.ics.rnd.sdk.saml.configuration;

import com.welrotec.ics.rnd.sdk.saml.exception.MetadataException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingIDPSSODescriptorException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSigningCertificateException;
import com.welrotec.ics.rnd.sdk.saml.exception.MissingSingleSignOnServiceException;
import com.welrotec.ics.rnd.sdk.saml.util.SAMLUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.opensaml.core.xml.io.UnmarshallerFactory;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.metadata.AttributeAuthorityDescriptor;
import org.opensaml.saml.saml2.metadata.AttributeService;
import org.opensaml.saml.saml2.metadata.EntityDescriptor;
import org.opensaml.saml.saml2.metadata.IDPSSODescriptor;
import org.opensaml.saml.saml2.metadata.KeyDescriptor;
import org.opensaml.saml.saml2.metadata.SingleLogoutService;
import org.opensaml.saml.saml2.metadata.SingleSignOnService;
import org.opensaml.security.credential.UsageType;
import org.opensaml.xmlsec.signature.KeyInfo;
import org.opensaml.xmlsec.signature.X509Data;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class IdpMetadata extends AbstractMetadata {

    /**
     * One message shared by failures to open, parse or unmarshal the metadata document.
     */
    protected static final String ERROR_LOADING_METADATA = "Error loading IDP metadata";

    private String ssoLocation;
    /**
     * Null when no single logout service uses the Redirect binding; loading does not fail in that
     * case.
     */
    private String slsLocation;
    /**
     * Null unless an attribute authority offers a SOAP 1.1 attribute service with a non-empty
     * location.
     */
    private String attributeServiceLocation;
    /**
     * Never empty after a successful load, because loading fails when no certificate is found.
     */
    private List<X509Certificate> signingCertificates;
    /**
     * Kept in metadata order; a successful load leaves this empty at worst, never null.
     */
    private List<ArtifactResolutionService> artifactResolutionServices;
    
    /**
     * Try-with-resources closes the file stream. An IOException from opening or closing it is
     * wrapped with the shared loading message.
     */
    public static IdpMetadata load(File file) throws MetadataException {
        try (InputStream inputStream = new FileInputStream(file)) {
            return load(inputStream);
        } catch (IOException e) {
            throw new MetadataException(ERROR_LOADING_METADATA, e);
        }
    }
    
    public static IdpMetadata load(InputStream inputStream) throws MetadataException {
        // The IDP descriptor is processed before the attribute authority, so metadata lacking it
        // fails before the attribute service is looked at.
        EntityDescriptor entityDescriptor = loadEntityDescriptor(inputStream);
        IdpMetadata metadata = new IdpMetadata();
        processIDPSSODescriptor(entityDescriptor, metadata);
        processAttributeAuthorityDescriptor(entityDescriptor, metadata);
        return metadata;
    }

    private static EntityDescriptor loadEntityDescriptor(InputStream inputStream) throws MetadataException {
        // Parser configuration, SAX, I/O and unmarshalling failures are all reported under the
        // same message. The unmarshaller is chosen from the root element itself.
        try {
            Document doc = DocumentUtils.parseDocument(inputStream);
            Element root = doc.getDocumentElement();
            UnmarshallerFactory unmarshallerFactory = SAMLUtils.getUnmarshallerFactory();
            return (EntityDescriptor)unmarshallerFactory.getUnmarshaller(root).unmarshall(root);
        } catch (UnmarshallingException | ParserConfigurationException | SAXException | IOException e) {
            throw new MetadataException(ERROR_LOADING_METADATA, e);
        }
    }

    private static void processIDPSSODescriptor(EntityDescriptor entityDescriptor, IdpMetadata metadata) throws MetadataException {
        // Only a descriptor supporting the SAML 2.0 protocol namespace is accepted; without one,
        // loading stops here.
        IDPSSODescriptor idpDesc = entityDescriptor.getIDPSSODescriptor(SAMLConstants.SAML20P_NS);
        if (idpDesc == null) {
            throw new MissingIDPSSODescriptorException("Missing IDPSSODescriptor in IDP metadata");
        }
        
        String loginLocation = null;
        // Services are scanned in metadata order, and the first with the Redirect or POST binding
        // wins. For example, an Artifact endpoint listed before a POST endpoint yields the POST
        // location. Other bindings are ignored, and finding none is an error.
        for (SingleSignOnService svc : idpDesc.getSingleSignOnServices()) {
            if (svc.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI)
                    || svc.getBinding().equals(SAMLConstants.SAML2_POST_BINDING_URI)) {
                loginLocation = svc.getLocation();
                break;
            }
        }
        if (loginLocation == null) {
            throw new MissingSingleSignOnServiceException("Missing SingleSignOnService in IDP metadata");
        }
        
        String logoutLocation = null;
        // Only the Redirect binding counts for logout, and the first such service is taken.
        for (SingleLogoutService svc : idpDesc.getSingleLogoutServices()) {
            if (svc.getBinding().equals(SAMLConstants.SAML2_REDIRECT_BINDING_URI)) {
                logoutLocation = svc.getLocation();
                break;
            }
        }
        
        List<X509Certificate> signingCertificates = new ArrayList<>();
        // Certificates are gathered from every KeyDescriptor whose use equals SIGNING, across all
        // X509Data entries, in document order. Descriptors without KeyInfo are skipped.
        for (KeyDescriptor kdesc : idpDesc.getKeyDescriptors()) {
            if (kdesc.getUse() == UsageType.SIGNING) {
                KeyInfo ki = kdesc.getKeyInfo();
                if (ki != null) {
                    for (X509Data x509data : ki.getX509Datas()) {
                        for (org.opensaml.xmlsec.signature.X509Certificate xcert : x509data.getX509Certificates()) {
                            try {
                                // The element text is base64 and is decoded to bytes for the X.509
                                // factory. One certificate that fails to parse aborts the whole
                                // load instead of being skipped.
                                byte[] decoded = DatatypeConverter.parseBase64Binary(xcert.getValue());
                                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                                signingCertificates.add((X509Certificate)cf.generateCertificate(new ByteArrayInputStream(decoded)));
                            } catch (CertificateException e) {
                                throw new MetadataException("Error reading signing certificate from IDP metadata", e);
                            }
                        }
                    }
                }
            }
        }
        if (signingCertificates.isEmpty()) {
            throw new MissingSigningCertificateException("Missing signing certificate in IDP metadata");
        }
        
        // Endpoints are checked before any field is set. The fields below are then assigned
        // together, only after every check has passed.
        List<ArtifactResolutionService> artifactResolutionServices = getArtifactResolutionServices(idpDesc);
        
        metadata.setEntityId(entityDescriptor.getEntityID());
        metadata.setSsoLocation(loginLocation);
        metadata.setSlsLocation(logoutLocation);
        metadata.setSigningCertificates(signingCertificates);
        metadata.setArtifactResolutionServices(artifactResolutionServices);
    }

    private static List<ArtifactResolutionService> getArtifactResolutionServices(IDPSSODescriptor idpDesc) throws MetadataException {
        List<ArtifactResolutionService> artifactResolutionServices = new ArrayList<>();
        List<org.opensaml.saml.saml2.metadata.ArtifactResolutionService> metadataServices = idpDesc.getArtifactResolutionServices();
        
        // A null list is handled like an empty one, giving an empty result.
        if (metadataServices != null) {
            for (org.opensaml.saml.saml2.metadata.ArtifactResolutionService metadataService : metadataServices) {
                Integer index = metadataService.getIndex();
                String location = metadataService.getLocation();
                
                //extract and verify
                if (location == null) {
                    throw new MetadataException("Missing location in ArtifactResolutionService in IDP metadata");
                }
                // A present index within 0 to 65535 (0xffff), the range of an unsigned two-byte
                // value, is required. For example, 65535 is accepted and 65536 rejected. Duplicate
                // indexes are not rejected here.
                if (index == null) {
                    throw new MetadataException("Missing index in ArtifactResolutionService in IDP metadata");
                }
                if (index < 0) {
                    throw new MetadataException("Invalid index in ArtifactResolutionService in IDP metadata: Expected a non negative integer, but got: " + index);
                }
                if (0xffff < index) {
                    throw new MetadataException("Invalid index in ArtifactResolutionService in IDP metadata: Index must be less or equal to 65535, but got: " + index);
                }
                
                //create the object
                ArtifactResolutionService artifactResolutionService = new ArtifactResolutionService(location, index);
                artifactResolutionServices.add(artifactResolutionService);
            }
        }
        return artifactResolutionServices;
    }

    /**
     * A missing attribute authority, or one with no SOAP 1.1 service that has a non-empty
     * location, leaves the location null. Otherwise the first qualifying service in document order
     * is used.
     */
    private static void processAttributeAuthorityDescriptor(EntityDescriptor entityDescriptor, IdpMetadata metadata){
    AttributeAuthorityDescriptor descriptor = entityDescriptor.getAttributeAuthorityDescriptor(SAMLConstants.SAML20P_NS);
    if(descriptor != null){
        for (AttributeService attributeService : descriptor.getAttributeServices()) {
        	if(SAMLConstants.SAML2_SOAP11_BINDING_URI.equals(attributeService.getBinding()) 
        			&& StringUtils.isNotEmpty(attributeService.getLocation())){
        		metadata.setAttributeServiceLocation(attributeService.getLocation());
        		break;
        	}
        }
    }
}


    public String getSsoLocation() {
        return ssoLocation;
    }

    public void setSsoLocation(String ssoLocation) {
        this.ssoLocation = ssoLocation;
    }
    
    public String getSlsLocation() {
        return slsLocation;
    }
    
    public void setSlsLocation(String slsLocation) {
        this.slsLocation = slsLocation;
    }
    
    public String getAttributeServiceLocation() {
        return attributeServiceLocation;
    }
    
    public void setAttributeServiceLocation(String attributeServiceLocation) {
        this.attributeServiceLocation = attributeServiceLocation;
    }
    
    public List<X509Certificate> getSigningCertificates() {
        return signingCertificates;
    }

    public void setSigningCertificates(List<X509Certificate> signingCertificates) {
        this.signingCertificates = signingCertificates;
    }

    public List<ArtifactResolutionService> getArtifactResolutionServices() {
        return artifactResolutionServices;
    }

    public void setArtifactResolutionServices(List<ArtifactResolutionService> artifactResolutionServices) {
        this.artifactResolutionServices = artifactResolutionServices;
    }

    /**
     * A linear search returns the first service with a matching index, so with duplicate indexes
     * the earlier entry wins. It returns null when the list is unset or nothing matches.
     */
    public ArtifactResolutionService getArtifactResolutionServiceForIndex(int index) {
        if (artifactResolutionServices == null) {
            return null;
        }
        
        for (ArtifactResolutionService service : artifactResolutionServices) {
            if (service.getIndex() == index) {
                return service;
            }
        }
        return null;
    }

}
