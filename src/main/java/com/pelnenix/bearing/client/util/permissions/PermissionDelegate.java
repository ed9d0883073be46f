/*
 * Callback base for a permission request, built over one or more permission names. Subclasses must
 * supply the granted action. A partial grant falls back to the denied path by default. The denied
 * path shows a short toast that names the permission groups involved.
 */
package com.pelnenix.bearing.client.util.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.widget.Toast;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;

import java.util.Map;

public abstract class PermissionDelegate
{
    private static final String TAG = "PermissionDelegate";
    private Context context;
    private String permissions[];

    public PermissionDelegate(Context context, String permission)
    {
        this(context, new String[] { permission });
    }

    public PermissionDelegate(Context context, String[] permissions)
    {
        this.context = context;
        this.permissions = permissions;
    }

    public abstract void onPermissionGranted();

    /**
     * Default treats any partial grant as a full denial; override it to act on the per-permission
     * results in grantResults.
     */
    public void onPermissionPartialGranted(Map<String, Integer> grantResults)
    {
        onPermissionDenied();
    }

    public void onPermissionDenied()
    {
        StringBuilder permissionNames = new StringBuilder();

        // With a null or empty permissions array the name list stays empty, but the toast is still
        // shown.
        if ( permissions != null && permissions.length > 0 )
        {
            permissionNames.append(getPermissionName(permissions[0]));
            // Joins the labels with commas; for two permissions in groups labelled A and B, the
            // text passed to the format string is "A, B".
            for ( int i = 1; i < permissions.length; ++i )
            {
                permissionNames.append(", ");
                permissionNames.append(getPermissionName(permissions[i]));
            }
        }

        Toast.makeText(context, String.format(context.getString(R.string.universal_permission_denial), permissionNames.toString()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the permission, then its group, and returns that group's label. If either lookup
     * throws NameNotFoundException, the error is logged and the initial blank label is returned,
     * so that entry shows up empty in the joined list.
     */
    private String getPermissionName(String permission)
    {
        String permissionGroupLbl = "";
        try
        {
            PackageManager pm = context.getPackageManager();
            PermissionInfo permissionInfo = pm.getPermissionInfo(permission, PackageManager.GET_META_DATA);
            PermissionGroupInfo permissionGroupInfo = pm.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_META_DATA);

            permissionGroupLbl = permissionGroupInfo.loadLabel(pm).toString();
        }
        catch (PackageManager.NameNotFoundException nnfe)
        {
            CCLogger.error(TAG, nnfe.getMessage());
        }
        return permissionGroupLbl;
    }
}
