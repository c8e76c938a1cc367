/*
 * Extends the base single sign-on client so that each authentication request it builds carries
 * seven extra text elements inside a SAML Extensions block. createAuthnRequest first lets the base
 * class build the request. It then reads the seven values from the OmanAuthnRequestInput it was
 * given and has buildExtensions wrap each one in an element named by one of the QName constants
 * below. Finally it attaches the block and signs the request again when the SP metadata asks for
 * signed requests, using the configuration and signing service the base class exposes.
 */
package com.welrotec.ics.dc.oids.sdk.saml;

import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.SingleSignOnClientImpl;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.ConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.exception.SAMLException;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;

import javax.xml.namespace.QName;

import org.apache.velocity.app.VelocityEngine;
import org.opensaml.core.xml.schema.XSAny;
import org.opensaml.core.xml.schema.impl.XSAnyBuilder;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.opensaml.saml.saml2.core.Extensions;
import org.opensaml.saml.saml2.core.impl.ExtensionsBuilder;

public class OmanSingleSignOnClient extends SingleSignOnClientImpl {

    /**
     * These local names, whether prefixed Extension_ or EXTENSION_, are the element names the
     * identity provider sees once each is combined with the protocol namespace below.
     */
    public static final String Extension_USERNAME = "Username";
    public static final String Extension_USER_CIVIL_NUMBER = "UserCivilNumber";
    public static final String Extension_MACHINE_NAME = "MachineName";
    public static final String Extension_LOCATION = "Location";
    public static final String EXTENSION_TRANSACTION_TYPE = "TransactionType";
    public static final String EXTENSION_TRANSACTION_DETAILS = "TransactionDetails";
    public static final String EXTENSION_APPLICANT_MOBILE = "ApplicantMobile";

    /**
     * All seven names use the SAML 2.0 protocol namespace and its prefix, so they are written as
     * saml2p:Username and so on. Changing a namespace or local name changes what the identity
     * provider receives.
     */
    public static final QName USERNAME_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, Extension_USERNAME, SAMLConstants.SAML20P_PREFIX);
    public static final QName USER_CIVIL_NUMBER_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, Extension_USER_CIVIL_NUMBER, SAMLConstants.SAML20P_PREFIX);
    public static final QName MACHINE_NAME_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, Extension_MACHINE_NAME, SAMLConstants.SAML20P_PREFIX);
    public static final QName LOCATION_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, Extension_LOCATION, SAMLConstants.SAML20P_PREFIX);
    public static final QName TRANSACTION_TYPE_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, EXTENSION_TRANSACTION_TYPE, SAMLConstants.SAML20P_PREFIX);
    public static final QName TRANSACTION_DETAILS_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, EXTENSION_TRANSACTION_DETAILS, SAMLConstants.SAML20P_PREFIX);
    public static final QName APPLICANT_MOBILE_ELEMENT_NAME =
            new QName(SAMLConstants.SAML20P_NS, EXTENSION_APPLICANT_MOBILE, SAMLConstants.SAML20P_PREFIX);

    /**
     * Constructor
     *
     * @param configurationProvider Provider of the SAML configuration
     * @param velocityEngine        Velocity engine passed to the base client
     */
    public OmanSingleSignOnClient(ConfigurationProvider configurationProvider, VelocityEngine velocityEngine) {
        super(configurationProvider, velocityEngine);
    }

    /**
     * Precondition: the input must be an OmanAuthnRequestInput, or the cast throws
     * ClassCastException after the base request is built but before any extension is added. A
     * SAMLException from the base call passes through unchanged.
     */
    @Override
    public AuthnRequest createAuthnRequest(AuthnRequestInput authnRequestInput) throws SAMLException {
        // The base request is built first so the extensions land on a complete request.
        // setExtensions then replaces whatever Extensions child the request held before.
        AuthnRequest authnRequest = super.createAuthnRequest(authnRequestInput);

        OmanAuthnRequestInput omanAuthnRequestInput = (OmanAuthnRequestInput) authnRequestInput;
        // The arguments follow buildExtensions' parameter order. Swapping two of these strings
        // still compiles but puts a value into the wrong element, for example the civil number
        // into saml2p:Username.
        Extensions extensions = buildExtensions(omanAuthnRequestInput.getUsername(),
                omanAuthnRequestInput.getUserCivilNumber(), omanAuthnRequestInput.getMachineName(),
                omanAuthnRequestInput.getLocation(), omanAuthnRequestInput.getTransactionType(),
                omanAuthnRequestInput.getTransactionDetails(), omanAuthnRequestInput.getApplicantMobile());
        authnRequest.setExtensions(extensions);

        // The base call signed the request before the extensions were set, so it is signed again,
        // as the base client does when the SP metadata asks for signed requests.
        ClientConfiguration configuration = getConfigurationProvider().getClientConfiguration();
        // When the metadata does not ask for signing, the request is returned with its extensions
        // and no new signature.
        if (configuration.getSpMetadata().isAuthnRequestsSigned()) {
            // The credential comes from the same configuration object as the signing flag, so both
            // reflect a single read of the provider.
            getSigningService().sign(configuration.getSpSigningCredential(), authnRequest);
        }

        return authnRequest;
    }

    /**
     * Create Extensions
     *
     * @return Extensions object
     */
    protected Extensions buildExtensions(String username, String userCivilNumber, String machineName, String location,
                                         String transactionType, String transactionDetails, String applicantMobile) {
        Extensions extensions = new ExtensionsBuilder().buildObject();

        // Building the element with a QName gives it the saml2p prefix and protocol namespace, so
        // no extra namespace handling is needed here.
        XSAny usernameElement = (XSAny) new XSAnyBuilder().buildObject(USERNAME_ELEMENT_NAME);
        usernameElement.setTextContent(username);

        XSAny userCivilNumberElement = (XSAny) new XSAnyBuilder().buildObject(USER_CIVIL_NUMBER_ELEMENT_NAME);
        userCivilNumberElement.setTextContent(userCivilNumber);

        XSAny machineNameElement = (XSAny) new XSAnyBuilder().buildObject(MACHINE_NAME_ELEMENT_NAME);
        machineNameElement.setTextContent(machineName);

        XSAny locationElement = (XSAny) new XSAnyBuilder().buildObject(LOCATION_ELEMENT_NAME);
        locationElement.setTextContent(location);

        XSAny transactionTypeElement = (XSAny) new XSAnyBuilder().buildObject(TRANSACTION_TYPE_ELEMENT_NAME);
        transactionTypeElement.setTextContent(transactionType);

        XSAny transactionDetailsElement = (XSAny) new XSAnyBuilder().buildObject(TRANSACTION_DETAILS_ELEMENT_NAME);
        transactionDetailsElement.setTextContent(transactionDetails);

        XSAny applicantMobileNumberElement = (XSAny) new XSAnyBuilder().buildObject(APPLICANT_MOBILE_ELEMENT_NAME);
        applicantMobileNumberElement.setTextContent(applicantMobile);

        // The order of these adds is the order of the children in the serialized XML. It runs from
        // username to applicant mobile, matching the parameter list.
        extensions.getUnknownXMLObjects().add(usernameElement);
        extensions.getUnknownXMLObjects().add(userCivilNumberElement);
        extensions.getUnknownXMLObjects().add(machineNameElement);
        extensions.getUnknownXMLObjects().add(locationElement);
        extensions.getUnknownXMLObjects().add(transactionTypeElement);
        extensions.getUnknownXMLObjects().add(transactionDetailsElement);
        extensions.getUnknownXMLObjects().add(applicantMobileNumberElement);

        // The caller has to attach this block itself, as createAuthnRequest does with
        // setExtensions.
        return extensions;
    }

}
