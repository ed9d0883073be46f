/*
 * A progress bar that tracks one download, chosen by oid. It listens for local broadcasts only
 * while attached to a window. Its receiver is created lazily from the downloadType XML attribute
 * and listens only for the update action. Start and update callbacks move the bar only when the
 * event's oid matches; complete and error callbacks change nothing.
 */
package com.pelnenix.bearing.client.eventdirectory.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadProgressBar extends ProgressBar implements DownloadReceiver.DownloadReceiverDelegate {
    private static final String TAG = DownloadProgressBar.class.getSimpleName();

    private String downloadType;
    private String oid;
    private DownloadReceiver receiver;

    /**
     * This constructor skips init, so downloadType and oid stay null. The bar ignores every event
     * until setOid is called.
     */
    public DownloadProgressBar(Context context) { super(context); }
    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes are read only when both context and attrs are non-null.
     */
    protected void init(Context context, AttributeSet attrs) {
        if(context != null && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar);
            downloadType = a.getString(R.styleable.DownloadProgressBar_downloadType);
            oid = a.getString(R.styleable.DownloadProgressBar_oid);
            a.recycle();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach pairs with registering on attach, so broadcasts reach the bar
        // only while it is on screen.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(getDownloadReceiver());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(getDownloadReceiver(), getDownloadReceiver().getIntentFilter());
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
    public String getOid() {
        return this.oid;
    }

    /**
     * A single receiver is reused, so the instance unregistered on detach is the one registered on
     * attach. downloadType is captured at the first call.
     */
    protected DownloadReceiver getDownloadReceiver() {
        if(this.receiver == null) {
            this.receiver = new DownloadReceiver(this, downloadType);
            // Only the receiver's update action is added to its filter.
            getDownloadReceiver().setIntentActionFilters(getDownloadReceiver().getUpdateAction());
        }

        return this.receiver;
    }

    @Override
    public void onDownloadStart(JSONObject event) throws JSONException {
        // getString throws JSONException when the event has no "oid". optInt falls back to 0 when
        // "progress" is absent.
        if(this.oid != null && this.oid.equals(event.getString("oid"))) {
            setProgress(event.optInt("progress"));
        }
    }

    @Override
    public void onDownloadUpdate(JSONObject event, int percent) throws JSONException {
        if(this.oid != null && this.oid.equals(event.getString("oid"))) {
            // The percent value comes from the receiver rather than from the JSON.
            setProgress(percent);
        }
    }

    @Override
    public void onDownloadComplete(JSONObject event) { }

    @Override
    public void onDownloadError(Exception e) { }
}
