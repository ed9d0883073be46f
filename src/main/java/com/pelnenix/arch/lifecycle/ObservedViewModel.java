package com.pelnenix.arch.lifecycle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.util.CCLogger;

/**
 * ViewModel that observes both the incoming data change and Broadcast receiever.
 *
 * @param <D> the type of data.
 * it is required that the data source set by setObservedUri should be able to be tracked.
 *
 */

public class ObservedViewModel<D> extends ViewModel<D> {
    public static final String TAG = ObservedViewModel.class.getSimpleName();

    protected BroadcastReceiver broadcastReceiver;
    private Uri observedUri;
    protected ContentObserver contentObserver;
    protected boolean enableReloadWhenContentChanged = false;
    protected boolean contentChanged = false;

    public ObservedViewModel() {

    }

    /**
     * Each call registers again, reusing the same lazily created observer. The broadcast receiver
     * is registered whenever getBroadcastIntentFilter returns a filter, even when the uri is null.
     */
    public void setObservedUri(Uri uri) {
        observedUri = uri;
        registerBroadcastReceiverAndContentObserver();
    }

    /**
     * flag for subclasses that reload their data when the observed content changed.
     * @param reloadWhenContentChanged
     */
    public void setEnableReloadWhenContentChanged(boolean reloadWhenContentChanged) {
        enableReloadWhenContentChanged = reloadWhenContentChanged;
    }

    /**
     * register ContentObserver if there is registered Uri. And register Broadcast Receiver if it is not null.
     */
    private void registerBroadcastReceiverAndContentObserver() {
        // A null or empty uri skips only the content observer. Broadcast registration below still
        // runs.
        if(observedUri != null && !TextUtils.isEmpty(observedUri.toString())) {
            try {
                // With notifyForDescendants false, only changes reported for exactly this uri
                // arrive, not changes to its child uris.
                ApplicationDelegate.getContext().getContentResolver().registerContentObserver(observedUri, false, getContentObserver());
            } catch (IllegalArgumentException e) {
                CCLogger.error(TAG, "registerBroadcastReceiverAndContentObserver", String.format("Invalid Uri(%s) used for observer", observedUri), e);
            }
        }

        IntentFilter filter = getBroadcastIntentFilter();
        if(filter != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).registerReceiver(getBroadcastReceiver(), filter);
        }
    }

    /**
     * override this for any data changes
     * default impl do nothing.
     * @param context
     * @param intent
     */
    protected void onBroadcastReceived(Context context, Intent intent) {}

    /**
     * The default only records that a change happened. enableReloadWhenContentChanged is not read
     * here, so subclasses that reload must check it themselves.
     */
    protected void onContentChanged() {
        contentChanged = true;
    }

    private ContentObserver getContentObserver() {
        if(contentObserver == null) {
            // new Handler() binds to the calling thread's looper, so onChange runs on that thread.
            // Creating it on a thread without a looper throws.
            contentObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    onContentChanged();
                }
            };
        }
        return contentObserver;
    }

    private BroadcastReceiver getBroadcastReceiver() {
        if(broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onBroadcastReceived(context, intent);
                }
            };
        }
        return broadcastReceiver;
    }

    /**
     * The content observer is kept for reuse after unregistering. The receiver is nulled, so the
     * next registration builds a new one.
     */
    private void unregisterBroadcastReceiverAndContentObserver() {
        if(contentObserver != null) {
            ApplicationDelegate.getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }

        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * override this if there is any {@link LocalBroadcastManager} broadcast message need to be received
     * @return
     */
    protected IntentFilter getBroadcastIntentFilter() {
        return null;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        unregisterBroadcastReceiverAndContentObserver();
        // Reset after unregistering so that a reused instance starts with no pending change.
        contentChanged = false;
    }
}
