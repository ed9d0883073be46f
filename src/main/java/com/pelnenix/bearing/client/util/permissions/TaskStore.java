/*
 * Keeps delegates by local id and the permissions requested for them. It forwards grant,
 * partial-grant and denial outcomes to the delegate stored under a request code.
 */
package com.pelnenix.bearing.client.util.permissions;

import java.util.List;
import java.util.Map;

public interface TaskStore
{
    boolean hasPermission(int localPermissionId);

    PermissionDelegate get(int localPermissionId);

    void addPermissionTask(int localPermissionId, PermissionDelegate delegate, List<String> requestedPermissions);

    List<String> getRequestedPermissions();

    void onPermissionGranted(int requestCode);

    void onPermissionPartialGranted(int requestCode, Map<String, Integer> grantResults);

    void onPermissionDenied(int requestCode);
}
