/*
 * Declares one boolean getter, getFlagIncludesYou, for implementing types to answer.
 */
package com.pelnenix.bearing.client.socialsharing.interfaces;

public interface FlagIncludesYou {
    boolean getFlagIncludesYou();
}
