/*
 * Builds a multi-line postal address from an IAddress, skipping null or empty parts: street lines
 * first, then a city, state and zip line, then the country.
 */
package com.pelnenix.bearing.client.model.formatter;

import com.pelnenix.bearing.client.model.IAddress;
import com.pelnenix.util.StringUtility;

/**
 * Class contains multiple functions that format various native data types into informational String values.
 */
public class InformationFormatter
{
    public static String formatAddress(IAddress data)
    {
        // Passes the six fields in this order; data itself must be non-null.
        return formatAddress(data.getAddress(), data.getAddress2(), data.getCity(), data.getState(), data.getZipcode(), data.getCountry());
    }

    private static String formatAddress(String address, String address2, String city, String state, String zipcode, String country)
    {
        boolean hasAddress = !StringUtility.isNullOrEmpty(address);
        boolean hasAddress2 = !StringUtility.isNullOrEmpty(address2);
        boolean hasCity = !StringUtility.isNullOrEmpty(city);
        boolean hasState = !StringUtility.isNullOrEmpty(state);
        boolean hasZipcode = !StringUtility.isNullOrEmpty(zipcode);
        boolean hasCountry = !StringUtility.isNullOrEmpty(country);
        StringBuilder formattedAddress = new StringBuilder();
        if (hasAddress)
        {
            formattedAddress.append(address);
        }

        if (hasAddress2)
        {
            if (hasAddress)
            {
                formattedAddress.append("\n");
            }

            formattedAddress.append(address2);
        }

        // Adds a break after the street lines only when some later part follows them.
        if ((hasAddress || hasAddress2) && (hasCity || hasState || hasZipcode || hasCountry))
        {
            formattedAddress.append("\n");
        }

        if (hasCity)
        {
            formattedAddress.append(city);
        }

        if (hasState)
        {
            if (hasCity)
            {
                // e.g. city "Springfield", state "IL" and zip "62701" give "Springfield, IL
                // 62701".
                formattedAddress.append(", ");
            }

            formattedAddress.append(state);
        }

        if (hasZipcode)
        {
            formattedAddress.append(" ").append(zipcode);
        }

        if (hasCountry)
        {
            // The country gets its own line unless it is the only part, e.g. only "France" gives
            // "France" with no leading break.
            if (hasAddress || hasAddress2 || hasCity || hasState || hasZipcode)
            {
                formattedAddress.append("\n");
            }

            formattedAddress.append(country);
        }

        // When every part is empty, the result is an empty string, never null.
        return formattedAddress.toString();
    }
}
