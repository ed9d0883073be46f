/*
 * Receives progress callbacks from a long-running map download or unpack. It mirrors them as a
 * notification through NotificationHelper and as a local com.pelnenix.MAP_PROGRESS broadcast
 * carrying progress, title and the map's oid. The mode picks the downloading or unpacking text.
 * Error and completion show a final 100 of 100 notification and then drop the helper, so any
 * callbacks after that are ignored.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.Map;
import com.pelnenix.net.ILongRunningProcessDelegate;

public class MapDownloadNotificationDelegate implements ILongRunningProcessDelegate {
    private static final String TAG = MapDownloadNotificationDelegate.class.getSimpleName();

    public enum DownloadInflate {
        DOWNLOAD, INFLATE;
    }

    String oid;
    String _mapName;
    int _downloadsTotal, _numberDownloading;
    DownloadInflate _mode;
    NotificationHelper _helper;

    public MapDownloadNotificationDelegate(@NonNull Map map,
                                           int downloadsTotal, int numberDownloading,
                                           DownloadInflate mode, NotificationHelper helper) {
        _mapName = map.getName();
        oid = map.getOid();
        _downloadsTotal = downloadsTotal;
        _numberDownloading = numberDownloading;
        _mode = mode;
        _helper = helper;
    }

    protected String makeNotificationText() {
        return getModeString();
    }

    @NonNull
    protected String getModeString() {
        if (this._mode == DownloadInflate.DOWNLOAD) {
            return ApplicationDelegate.getContext().getString(R.string.downloading_x, _mapName);
        }
        return ApplicationDelegate.getContext().getString(R.string.unpacking_x, _mapName);
    }

    /**
     * Last raw percent passed to broadcastProgress, starting at zero.
     */
    private int lastPercent;

	@Override
	public void processDidUpdateToPercentComplete(int percentComplete) {
        // A null helper means none was given or the process has already finished.
        if (_helper == null) {          return;                  }

		_helper.showMapNotification(percentComplete, 100, this.makeNotificationText());
        broadcastProgress(getModeString(), percentComplete);
	}

    @Override
    public void processDidError(String error, Exception ex) {

        if (_helper == null) {          return;                  }

        // Shows the error_processing_x text for the map at full progress; the error message and
        // exception are not displayed.
        _helper.showMapNotification(100, 100, R.string.error_processing_x, _mapName);
        _helper = null;
    }

	@Override
	public void processDidComplete(Object object) {
        if (_helper == null) {          return;                  }

		_helper.showMapNotification(100, 100, this.makeNotificationText());
        _helper = null;
	}

    public void broadcastProgress(String updateTitle, int percentDone) {
        Intent localIntent = new Intent("com.pelnenix.MAP_PROGRESS");
        // Never broadcasts less than the previous call's value: after 40, a call with 35 sends 40
        // but stores 35, so a following 30 sends 35.
        int betterPercent = Math.max(lastPercent, percentDone);
        localIntent.putExtra("progress", betterPercent);
        localIntent.putExtra("title", updateTitle);

        localIntent.putExtra("oid", oid);

        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(localIntent);

        lastPercent = percentDone;
    }
}
