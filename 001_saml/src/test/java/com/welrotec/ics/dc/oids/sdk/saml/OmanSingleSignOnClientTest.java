package com.welrotec.ics.dc.oids.sdk.saml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthenticationMethod;
import com.welrotec.ics.dc.oids.sdk.saml.model.OmanAuthnRequestInput;
import com.welrotec.ics.rnd.sdk.saml.SAMLInitializer;
import com.welrotec.ics.rnd.sdk.saml.configuration.BasicConfigurationProvider;
import com.welrotec.ics.rnd.sdk.saml.configuration.ClientConfiguration;
import com.welrotec.ics.rnd.sdk.saml.configuration.IdpMetadata;
import com.welrotec.ics.rnd.sdk.saml.configuration.SpMetadata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.common.xml.SAMLConstants;
import org.opensaml.saml.saml2.core.AuthnRequest;
import org.w3c.dom.Element;

class OmanSingleSignOnClientTest {

    @Test
    void addsTheSevenExtensionElementsInOrder() throws Exception {
        SAMLInitializer.initialize();
        ClientConfiguration configuration = new ClientConfiguration();
        IdpMetadata idpMetadata = new IdpMetadata();
        idpMetadata.setSsoLocation("https://idp.example.test/sso");
        configuration.setIdpMetadata(idpMetadata);
        SpMetadata spMetadata = new SpMetadata();
        spMetadata.setEntityId("https://sp.example.test/sp");
        spMetadata.setAcsLocation("https://sp.example.test/acs");
        configuration.setSpMetadata(spMetadata);
        OmanSingleSignOnClient client = new OmanSingleSignOnClient(new BasicConfigurationProvider(configuration), null);

        OmanAuthnRequestInput input = new OmanAuthnRequestInput("req-1",
                Collections.singletonList(OmanAuthenticationMethod.OMAN_ID_CARD), null);
        input.setOmanSpFields("jdoe", "12345678", "KIOSK-7", "Muscat", "RENEWAL", null, "+96890000000");
        AuthnRequest request = client.createAuthnRequest(input);

        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        XMLObjectSupport.marshall(request);
        for (XMLObject extension : request.getExtensions().getUnknownXMLObjects()) {
            Element element = extension.getDOM();
            assertEquals(SAMLConstants.SAML20P_NS, element.getNamespaceURI());
            names.add(element.getLocalName());
            values.add(element.getTextContent());
        }
        assertEquals(Arrays.asList("Username", "UserCivilNumber", "MachineName", "Location", "TransactionType",
                "TransactionDetails", "ApplicantMobile"), names);
        assertEquals(Arrays.asList("jdoe", "12345678", "KIOSK-7", "Muscat", "RENEWAL", "", "+96890000000"), values);
        assertEquals(OmanAuthenticationMethod.OMAN_ID_CARD.getUri(),
                request.getRequestedAuthnContext().getAuthnContextClassRefs().get(0).getAuthnContextClassRef());
    }
}
