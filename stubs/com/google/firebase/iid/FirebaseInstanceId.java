/*
 * Stand-in for Firebase Instance ID (firebase-iid is served, but its tokens come only from Google Play services and
 * Google's servers, which can't be reached): the instance's token is made on the device, kept until the instance id
 * is deleted, and a new one is made on the next request.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.pelnenix.bearing.client.ApplicationDelegate;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return ApplicationDelegate.getContext().getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        String token = store().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            store().edit().putString("token", token).commit();
        }
        String id = token.substring(0, 11);
        String result = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getToken() {
                return result;
            }
        });
    }

    public synchronized void deleteInstanceId() throws java.io.IOException {
        store().edit().remove("token").commit();
    }
}
