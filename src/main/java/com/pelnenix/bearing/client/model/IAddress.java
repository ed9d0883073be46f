package com.pelnenix.bearing.client.model;

/**
 * Provides access to the postal address fields of a model object.
 *
 * @see com.pelnenix.bearing.client.model.formatter.InformationFormatter#formatAddress(IAddress)
 */
public interface IAddress {

    String getAddress();

    String getAddress2();

    String getCity();

    String getState();

    String getZipcode();

    String getCountry();
}
