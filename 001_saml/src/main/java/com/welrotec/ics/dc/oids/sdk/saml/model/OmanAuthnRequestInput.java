/*
 * Carries the input the Oman client reads: the base request fields plus seven strings that
 * OmanSingleSignOnClient copies into the request's extension elements. The values can be set all
 * at once with setOmanSpFields or one at a time with the setters. Any value left unset stays null
 * and is passed to buildExtensions as null.
 */
package com.welrotec.ics.dc.oids.sdk.saml.model;

import com.welrotec.ics.rnd.sdk.saml.model.AuthenticationMethod;
import com.welrotec.ics.rnd.sdk.saml.model.AuthnRequestInput;

import java.util.List;

public class OmanAuthnRequestInput extends AuthnRequestInput {

    private String username;
    private String userCivilNumber;
    private String machineName;
    private String location;
    private String transactionType;
    private String transactionDetails;
    private String applicantMobile;


    /**
     * This leaves all seven Oman fields null. Set them before handing the object to
     * createAuthnRequest.
     */
    public OmanAuthnRequestInput(String requestId) {
        super(requestId);
    }

    /**
     * The authentication methods and relay state go to the base class. The list can hold, for
     * example, OmanAuthenticationMethod.OMAN_ID_CARD.
     */
    public OmanAuthnRequestInput(String requestId, List<AuthenticationMethod> authenticationMethods, String relayState) {
        super(requestId, authenticationMethods, relayState);
    }

    /**
     * Overwrites all seven fields, including with null. The parameter order matches
     * buildExtensions, so values pass straight through in order.
     */
    public void setOmanSpFields(String username, String userCivilNumber, String machineName, String location, String transactionType, String transactionDetails, String applicantMobile) {
        this.username = username;
        this.userCivilNumber = userCivilNumber;
        this.machineName = machineName;
        this.location = location;
        this.transactionType = transactionType;
        this.transactionDetails = transactionDetails;
        this.applicantMobile = applicantMobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserCivilNumber() {
        return userCivilNumber;
    }

    public void setUserCivilNumber(String userCivilNumber) {
        this.userCivilNumber = userCivilNumber;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getTransactionDetails() {
        return transactionDetails;
    }

    public void setTransactionDetails(String transactionDetails) {
        this.transactionDetails = transactionDetails;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    /**
     * This value ends up in saml2p:ApplicantMobile, the last child of the Extensions block.
     */
    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }
}
