package com.pelnenix.bearing.client.model;

/**
 * Provides access to contact info fields that may be assigned to specific model objects.
 *
 * @see IAddress
 * @see IPhoneable
 */
public interface IContactInfo extends IAddress, IPhoneable {

    /**
     * @return The object's email.
     */
    String getEmail();

    /**
     * @return The object's second email.
     */
    String getEmail2();

    /**
     * @return The object's website.
     */
    String getWebsite();

    /**
     * @return The object's second website.
     */
    String getWebsite2();
}
