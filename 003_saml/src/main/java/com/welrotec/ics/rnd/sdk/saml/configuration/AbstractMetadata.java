package com.welrotec.ics.rnd.sdk.saml.configuration;

/**
 * What IDP and SP metadata have in common: the entity ID of the EntityDescriptor.
 */
public abstract class AbstractMetadata {

    private String entityId;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }
}
