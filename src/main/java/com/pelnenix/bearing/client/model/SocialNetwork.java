package com.pelnenix.bearing.client.model;

/**
 * The social networks an item can be shared to.
 */
public enum SocialNetwork {
    COMPASS
}
