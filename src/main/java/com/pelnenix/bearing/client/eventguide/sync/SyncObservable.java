package com.pelnenix.bearing.client.eventguide.sync;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/// The sync handler uses this to notify the sync client that a sync has changed state.
public class SyncObservable extends Observable
{
    private static final String TAG = "SyncObservable";

    protected int _state = SyncObservable.DidNotSync;
    protected ArrayList<String> _syncedTables = new ArrayList<String>();

    public void setSyncedTables (ArrayList<String> tables)
    {
        if (_syncedTables != tables)
        {
            _syncedTables = tables;
        }

        // Marked changed even when the same list is passed, so the next notifyObservers still
        // reaches observers.
        setChanged();
    }

    public ArrayList<String> getTables ()
    {
        return _syncedTables;
    }

    public void setSyncState (int state)
    {
        _state = state;
        // Any state other than DidNotSync drops the table list, so setSyncedTables must follow
        // setSyncState for a DidSync notice to carry tables.
        if (_state != SyncObservable.DidNotSync)
        {
            _syncedTables = null;
        }

        setChanged();
    }

    public int getSyncState ()
    {
        return _state;
    }

    public static final int DidNotSync = 0; // must be = 0 because new SyncObservables default to DidNotSync
    public static final int DidSync = 1;
    public static final int BeginSync = 2;
    public static final int DownSyncedSuccessfully = 4;
    public static final int DownSyncFailed = 5;

    public void addObserver (Observer observer)
    {
        super.addObserver(observer);
    }

    public synchronized void deleteObserver (Observer observer)
    {
        super.deleteObserver(observer);
    }

    public void notifyObservers ()
    {
        // Observers read the state during this call, so they all see DownSyncFailed before it
        // resets to DidNotSync.
        super.notifyObservers();
        
        // Instantly clear the state if it's been set to DownSyncFailed
        if (DownSyncFailed == _state)
        {
            _state = DidNotSync;
        }
    }
}
