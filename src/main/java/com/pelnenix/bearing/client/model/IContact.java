/*
 * Adds a profile visibility to the address fields; the visibility prints in lowercase, for example
 * "public".
 */
package com.pelnenix.bearing.client.model;

public interface IContact extends IAddress {
    ProfileVisibility getProfileVisibility();

    public enum ProfileVisibility {
        PUBLIC, PRIVATE;

        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }
}
