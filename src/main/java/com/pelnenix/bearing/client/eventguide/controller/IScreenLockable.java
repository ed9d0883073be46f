/*
 * Declares reading and setting a requested screen orientation as an int value.
 */
package com.pelnenix.bearing.client.eventguide.controller;

public interface IScreenLockable {
    public int getRequestedOrientation();
    public void setRequestedOrientation(int i);
}
