package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * An IDP artifact resolution endpoint: its SOAP location and the index that artifacts name it by.
 */
public class ArtifactResolutionService {
    private final String location;
    private final int index;

    public ArtifactResolutionService(String location, int index) {
        this.location = location;
        this.index = index;
    }

    public String getLocation() {
        return location;
    }

    public int getIndex() {
        return index;
    }
}
