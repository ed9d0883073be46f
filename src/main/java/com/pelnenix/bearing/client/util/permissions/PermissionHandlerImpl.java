package com.pelnenix.bearing.client.util.permissions;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

/**
 * Purpose:  Basic implementation of PermissionHandler interface.  This is basically calling out to
 * ContextCompat.checkSelfPermission and ActivityCompat.requestPermissions.
 *
 */
public class PermissionHandlerImpl implements PermissionHandler
{
    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED for this app.
     */
    @Override
    public int hasPermission(FragmentActivity activity, String permission)
    {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Returns at once. The result goes to the activity's onRequestPermissionsResult with this
     * requestCode.
     */
    @Override
    public void requestPermissions(FragmentActivity activity, String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
