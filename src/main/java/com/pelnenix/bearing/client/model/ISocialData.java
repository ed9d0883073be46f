package com.pelnenix.bearing.client.model;

/**
 * Provides access to an entity's social data.
 */
public interface ISocialData {

    /**
     * @return The Facebook URL from an entity's social data.
     */
    String getFacebookUrl();

    /**
     * @return The LinkedIn URL from an entity's social data.
     */
    String getLinkedinUrl();

    /**
     * @return The Twitter URL from an entity's social data.
     */
    String getTwitterUrl();

    /**
     * @return The oid of the entity the social data is assigned to.
     */
    String getSocialDataEntityOid();

    /**
     * @return The table name of the entity the social data is assigned to.
     */
    String getSocialDataEntityTableName();
}
