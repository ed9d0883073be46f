/*
 * Lets an activity expose the PermissionManager it uses.
 */
package com.pelnenix.bearing.client.util.permissions;

public interface ManagedPermissionActivity
{
    PermissionManager getPermissionManager();
}
