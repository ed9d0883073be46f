package com.pelnenix.bearing.client.util.permissions;

import androidx.fragment.app.FragmentActivity;

/**
 * Purpose:  More basic abstraction of {@code ActivityCompat.requestPermissions()} and
 * {@code ContextCompat.checkSelfPermission()}.
 *
 */
public interface PermissionHandler
{
    /**
     * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    int hasPermission(FragmentActivity activity, String permission);
    /**
     * The result arrives later under requestCode.
     */
    void requestPermissions(FragmentActivity activity, String[] permissions, int requestCode);
}
