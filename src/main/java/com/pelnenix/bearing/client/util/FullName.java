/*
 * Builds a printable person name from first and last name, an optional display name and an
 * optional suffix, with displayOrder choosing the format in toString. Every constructor chains
 * into the five-argument one, and those without an order argument use 200. Orders 200 and 201
 * build a full name and pass it through generateString, which prefers a differing display name,
 * falls back to a single name part and appends the suffix. Any other order returns up to two
 * uppercase initials from getInitials.
 */
package com.pelnenix.bearing.client.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.regex.Pattern;

public class FullName
{
    private String      firstName;
    private String      lastName;
    private String      displayName;
    private String      suffix;
    private int         displayOrder;

    public FullName(String firstName, String lastName)
    {
        this(firstName, lastName, 200);
    }

    public FullName(String firstName, String lastName, int displayOrder)
    {
        this (firstName, lastName, null, displayOrder);
    }

    public FullName(String firstName, String lastName, String displayName)
    {
        this(firstName, lastName, displayName, 200);
    }

    public FullName(String firstName, String lastName, String displayName, String suffix)
    {
        this(firstName, lastName, displayName, suffix, 200);
    }

    public FullName(String firstName, String lastName, String displayName, int displayOrder)
    {
        this(firstName, lastName, displayName, null, displayOrder);
    }

    public FullName(String firstName, String lastName, String displayName, String suffix, int displayOrder)
    {
        this.firstName = firstName;
        this.lastName = lastName;
        this.displayName = displayName;
        this.suffix = suffix;
        this.displayOrder = displayOrder;
    }

    @Override
    public String toString()
    {
        // 200: "first last", 201: "last, first", anything else: initials
        if (displayOrder == 200)
        {
            return generateString(getFirstLastName());
        }
        else if (displayOrder == 201)
        {
            return generateString(getLastFirstName());
        }
        else
        {
            return getInitials();
        }
    }

    /**
     * Trace with first "Ann", last empty, no display name and suffix "Jr.": formattedName is null,
     * so the fallback gives "Ann" and the result is "Ann, Jr.". With no names at all the builder
     * stays empty, so no comma is added and the result is just "Jr.". With no names and no suffix
     * the result is null.
     */
    private String generateString(String formattedName)
    {
        // A chosen display name is returned as is, so the suffix is never appended to it.
        if (useDisplayName(formattedName, displayName))
        {
            return displayName;
        }

        String fullName = formattedName;
        if (TextUtils.isEmpty(formattedName))
        {
            fullName = generateFallback();
        }

        if (!TextUtils.isEmpty(suffix))
        {
            // The comma goes in only when there is a name before it.
            StringBuilder builder = new StringBuilder();
            if (fullName != null)
            {
                builder.append(fullName);
            }
            if (builder.length() > 0)
            {
                builder.append(", ");
            }
            builder.append(suffix);
            fullName = builder.toString();
        }

        return fullName;
    }

    /**
     * Null unless both parts are non-empty, so a name with one part missing goes to
     * generateFallback instead of showing a stray space.
     */
    private String getFirstLastName()
    {
        String fullName = null;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
        {
            fullName = String.format("%s %s", firstName, lastName);
        }
        return fullName;
    }

    private String getLastFirstName()
    {
        String fullName = null;
        if (!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName))
        {
            fullName = String.format("%s, %s", lastName, firstName);
        }
        return fullName;
    }

    /**
     * True when displayName is non-empty and is not equal to fullName, where an empty or null
     * fullName counts as different. A display name of "Ann Lee" with a formatted "Ann Lee" gives
     * false, so the suffix path runs instead.
     */
    private boolean useDisplayName(String fullName, String displayName)
    {
        return !TextUtils.isEmpty(displayName) && (TextUtils.isEmpty(fullName)
            || (!TextUtils.isEmpty(fullName) && !displayName.equals(fullName)));
    }

    /**
     * The display name wins: only its first non-whitespace character is returned. A display name
     * made only of whitespace returns null without trying the other parts. Otherwise the first
     * letters of first and last name are joined, so " ann" and "lee" give "AL". The result is null
     * when nothing usable is left.
     */
    @Nullable
    private String getInitials()
    {
        Pattern pattern = Pattern.compile("[\\s]", Pattern.UNICODE_CASE);
        if (!TextUtils.isEmpty(displayName))
        {
            // replaceAll removes all whitespace, not just the ends, so the first character kept is
            // the first non-whitespace one.
            String trimmedDisplayName = displayName.replaceAll(pattern.pattern(), "");
            if (!TextUtils.isEmpty(trimmedDisplayName))
            {
                return trimmedDisplayName.substring(0, 1).toUpperCase(Locale.US);
            }
            return null;
        }

        StringBuilder fallback = new StringBuilder();
        if (!TextUtils.isEmpty(firstName))
        {
            final String trimmedFirstName = firstName.replaceAll(pattern.pattern(), "");
            if (!TextUtils.isEmpty(trimmedFirstName))
            {
                fallback.append(trimmedFirstName.substring(0, 1).toUpperCase(Locale.US));
            }
        }

        if (!TextUtils.isEmpty(lastName))
        {
            final String trimmedLastName = lastName.replaceAll(pattern.pattern(), "");
            if (!TextUtils.isEmpty(trimmedLastName))
            {
                fallback.append(trimmedLastName.substring(0, 1).toUpperCase(Locale.US));
            }
        }

        return !TextUtils.isEmpty(fallback.toString()) ? fallback.toString() : null;
    }

    /**
     * First name is preferred over last name, and the result is null when both are empty.
     */
    private String generateFallback()
    {
        String fallback = null;

        if (!TextUtils.isEmpty(firstName))
        {
            fallback = firstName;
        }
        else
        {
            if (!TextUtils.isEmpty(lastName))
            {
                fallback = lastName;
            }
        }
        return fallback;
    }
}
