/*
 * Announces schedule changes to in-process listeners through a local broadcast that carries the
 * change type and the affected oid.
 */
package com.pelnenix.bearing.client;

import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SessionRegistrationState {

    // Broadcasts that a session has been added or removed
    public static void sendBroadcast(final String changeType, final String changedOid) {
        // A null or empty oid sends nothing, so every broadcast from here carries an oid.
        if (!TextUtils.isEmpty(changedOid)) {
            Intent intent = new Intent("com.pelnenix.schedule.scheduleItemsChanged");
            intent.putExtra("changeType", changeType);
            intent.putExtra("changedOid", changedOid);
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Maps the flag to sessionsAdded or sessionsRemoved as the change type.
     */
    public static void sendAddRemoveBroadcast(boolean isAdd, final String oid){
        sendBroadcast(isAdd ? "sessionsAdded" : "sessionsRemoved", oid);
    }
}
