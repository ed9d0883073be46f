/*
 * Stand-in for Firebase App Indexing (firebase-appindexing is not served). The on-device index is Google's
 * service and can't be had here: the app adds nothing to it, and removing a URL completes at once.
 */
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    public Task<Void> remove(String... urls) {
        return Tasks.forResult(null);
    }
}
