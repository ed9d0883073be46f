package com.pelnenix.bearing.client.util.permissions;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.PermissionExplanationDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Purpose:
 *
 * Helper class to abstract the details of the repetitive, verbose permission android workflow. Allow the
 * clients to define a local 'id' number. Map out this 'id' to a request, delegate (callback class when the permission
 * has been granted or denied).
 *
 * The client must override onRequestPermissionResult(), and call the equivalent method on this class.
 *
 */
public class PermissionManager
{
    /**
     * Holds the delegate for each local id and the permissions requested so far.
     */
    private TaskStore taskStore;
    private PermissionHandler permissionHandler;
    private FragmentActivity activity;

    /**
     * The activity is used for checks, for system requests and to show the explanation dialog.
     */
    public PermissionManager(FragmentActivity activity)
    {
        this.activity = activity;
        taskStore = new TaskStoreImpl();
        permissionHandler = new PermissionHandlerImpl();
    }

    /**
     * No explanation is needed in this method, this method automatically fires the system permission request.
     *
     * See {@link #requestPermissions} for more details.
     */
    public void requestPermission(int localPermissionId, String permission, PermissionDelegate delegate)
    {
        requestPermission(localPermissionId, permission, delegate, null);
    }

    /**
     * See {@link #requestPermissions} for more details.
     */
    public void requestPermission(final int localPermissionId, final String permission, PermissionDelegate delegate, String explanation)
    {
        requestPermissions(localPermissionId, new String[] { permission }, delegate, explanation);
    }

    /**
     * Transforms an explanation String to a Dialog.  This dialog will be prepared to call the requestPermissions
     * method once the continue button is clicked.
     *
     */
    public void requestPermissions(final int localPermissionId, String[] permissions, PermissionDelegate delegate, String explanation)
    {
        // Only permissions not yet granted are requested. If all are already granted, the delegate
        // is called at once without a system prompt.
        final List<String> permissionsList = new ArrayList<>();

        for ( String permission : permissions )
        {
            if (permissionHandler.hasPermission(activity, permission) !=
               PackageManager.PERMISSION_GRANTED)
            {
                permissionsList.add(permission);
            }
        }

        // The delegate is registered before any prompt so the result callback can find it. Reusing
        // an id replaces the earlier delegate.
        taskStore.addPermissionTask(localPermissionId, delegate, permissionsList);

        if ( permissionsList.size() > 0 )
        {
            if ( !TextUtils.isEmpty(explanation) )
            {
                //We have an explanation, so lets show a dialog first then proceed with system permission.
                AlertDialogFragment.DialogOnClickListener listener = new AlertDialogFragment.DialogOnClickListener()
                {
                    @Override
                    public void doPositiveClick(AlertDialogFragment alert)
                    {
                        // The system request fires only from the positive click, after the user
                        // has read the explanation.
                        permissionHandler.requestPermissions(activity,
                                permissionsList.toArray(new String[permissionsList.size()]),
                                localPermissionId);
                    }
                };

                PermissionExplanationDialog d = PermissionExplanationDialog.buildPermissionDialog(explanation, activity.getString(R.string.universal_continue), listener, true);

                // If no dialog is built, nothing is requested and the delegate is not called.
                if (d != null)
                {
                    // The tag includes the id, so explanation dialogs for different ids get
                    // distinct fragment tags.
                    d.show(activity.getSupportFragmentManager(), getClass().getName() + localPermissionId);
                }
            }
            else
            {
                //No explanation given, fire the system permission request directly
                permissionHandler.requestPermissions(activity,
                        permissionsList.toArray(new String[permissionsList.size()]),
                            localPermissionId);
            }
        }
        else if ( taskStore.hasPermission(localPermissionId) )
        {
            //User already has permission, notify the delegate immediately
            taskStore.get(localPermissionId).onPermissionGranted();
        }
    }

    /**
     * See documentation in {@code ActivityCompat.OnRequestPermissionsResultCallback}
     *
     * This must be called in the client's onRequestPermissionsResult method.
     */
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults)
    {
        // Results for request codes never registered here are ignored, as are codes whose delegate
        // is null.
        if ( taskStore.hasPermission(requestCode) )
        {
            if ( taskStore.get(requestCode) != null )
            {
                // Posting runs the delegate callbacks after onRequestPermissionsResult returns, on
                // the Looper of the thread that made this call.
                new Handler().post(new Runnable() {
                    @Override
                    public void run()
                    {
                        //Ok what is going on here?  Let's first determine if this permission was granted, denied, or partially granted
                        Map<String, Integer> grantResultMap;
                        grantResultMap = new HashMap<>();

                        // Android delivers empty grantResults when the request was cancelled. The
                        // current permission state is then used below.
                        if (grantResults.length > 0)
                        {
                            for (int i = 0; i < grantResults.length; i++)
                            {
                                //Create the structure we're looking for.  Map the permission code to the grantResult.
                                grantResultMap.put(permissions[i], grantResults[i]);
                            }
                        }

                        // There are three outcomes: all granted, some granted, or none. For
                        // example, if CAMERA and LOCATION were requested and only CAMERA was
                        // granted, the delegate gets a partial grant with both results in the map.
                        boolean hasAnyGranted = false;
                        boolean hasAllGranted = true;
                        //If there are multiple permissions requested, map out the permission code to a request code
                        //if result positions are not the same.
                        for (String permissionsRequested : taskStore.getRequestedPermissions())
                        {
                            if (!grantResultMap.containsKey(permissionsRequested))
                            {
                                //If result is not included here, treat it as granted; an empty result (cancelled) uses the current permission state.
                                grantResultMap.put(permissionsRequested, grantResults.length == 0 ? permissionHandler.hasPermission(activity, permissionsRequested) : PackageManager.PERMISSION_GRANTED);
                            }

                            // Every requested key was put into the map just above, so unboxing
                            // here never meets null.
                            if (grantResultMap.get(permissionsRequested) != PackageManager.PERMISSION_GRANTED)
                            {
                                hasAllGranted = false;
                            }
                            else
                            {
                                hasAnyGranted = true;
                            }
                        }

                        //hasAllGranted?
                        if (hasAllGranted)
                        {
                            taskStore.onPermissionGranted(requestCode);
                        }
                        else if (!hasAllGranted && hasAnyGranted)
                        {
                            //hasPartiallyGranted?
                            taskStore.onPermissionPartialGranted(requestCode, grantResultMap);
                        }
                        else
                        {
                            //defaults to all denied
                            taskStore.onPermissionDenied(requestCode);
                        }
                    }
                });
            }
        }

    }
}
