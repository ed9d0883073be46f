/*
 * Backs the task store with a HashMap from local id to delegate, plus one shared list of requested
 * permission names. Each outcome method looks up the delegate and skips the call when none is
 * found.
 */
package com.pelnenix.bearing.client.util.permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskStoreImpl implements TaskStore
{
    /**
     * Adding a task under an id that is already present replaces the earlier delegate.
     */
    Map<Integer, PermissionDelegate> store;
    List<String> requestedPermissions;

    public TaskStoreImpl()
    {
        store = new HashMap<>();
        requestedPermissions = new ArrayList<String>();
    }

    @Override
    public boolean hasPermission(int localPermissionId)
    {
        // True whenever the id was added, even if the delegate stored for it was null.
        return store.containsKey(localPermissionId);
    }

    @Override
    public PermissionDelegate get(int localPermissionId)
    {
        return store.get(localPermissionId);
    }

    @Override
    public void addPermissionTask(int localPermissionId, PermissionDelegate delegate, List<String> requestedPermissions)
    {
        store.put(localPermissionId, delegate);
        // Appends rather than replaces, so the list gathers permissions from every task added to
        // this store, duplicates included.
        this.requestedPermissions.addAll(requestedPermissions);
    }

    @Override
    public List<String> getRequestedPermissions()
    {
        // Returns the list object itself, so callers see later additions.
        return requestedPermissions;
    }

    @Override
    public void onPermissionGranted(int requestCode)
    {
        PermissionDelegate delegate = get(requestCode);
        // Covers both an unknown request code and a null delegate stored under a known one.
        if (delegate != null)
        {
            delegate.onPermissionGranted();
        }
    }

    @Override
    public void onPermissionPartialGranted(int requestCode, Map<String, Integer> grantResults)
    {
        PermissionDelegate delegate = get(requestCode);
        if (delegate != null)
        {
            delegate.onPermissionPartialGranted(grantResults);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode)
    {
        PermissionDelegate delegate = get(requestCode);
        if (delegate != null)
        {
            delegate.onPermissionDenied();
        }
    }
}
