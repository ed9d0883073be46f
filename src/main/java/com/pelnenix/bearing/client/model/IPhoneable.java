package com.pelnenix.bearing.client.model;

/**
 * Provides access to phone related fields that may be assigned to specific model objects.
 */
public interface IPhoneable {

    /**
     * @return The object's main phone number.
     */
    String getPhoneWork();

    /**
     * @return The object's mobile phone number.
     */
    String getPhoneMobile();

    /**
     * @return The object's other phone number.
     */
    String getPhoneOther();

    /**
     * @return The object's other phone number type (e.g. fax).
     */
    String getPhoneOtherType();
}
