/*
 * Turns sync messages into SyncObservable updates. A message with no obj publishes its what as the
 * state with no tables, and an ArrayList obj publishes those table names with state 0. Any other
 * obj changes nothing.
 */
package com.pelnenix.bearing.client.eventguide.sync;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class SyncHandler extends Handler {
    protected SyncObservable _observable = new SyncObservable();

    public SyncObservable getObservable() {
        return _observable;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.obj == null) {
            int type = msg.what;
            _observable.setSyncedTables(null);
            _observable.setSyncState(type);
            _observable.notifyObservers();
        }

        if (msg.obj instanceof ArrayList) {
            ArrayList<String> tables = (ArrayList) msg.obj;
            _observable.setSyncedTables(tables);
            _observable.setSyncState(0);
            _observable.notifyObservers();
        }
    }
}
