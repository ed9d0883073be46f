/*
 * Turns local broadcasts about one kind of download into calls on a DownloadReceiverDelegate.
 * Action names are built from the download type given to the constructor, and the same names make
 * up the default IntentFilter. onReceive parses the "downloadJSONObject" extra and dispatches by
 * action. The delegate is held weakly, so the receiver does not keep it alive, and once it is
 * collected every broadcast is ignored.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelnenix.exception.EventDownloadException;
import com.pelnenix.util.CCLogger;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadReceiver extends BroadcastReceiver
{
    private WeakReference<DownloadReceiverDelegate> _delegate;
    private String _downloadType;
    private String[] _intentFilters;

    public DownloadReceiver(DownloadReceiverDelegate delegate, String downloadType)
    {
        _delegate = new WeakReference<>(delegate);
        _downloadType = downloadType;
        // By default the filter listens for all four actions of this download type.
        _intentFilters = new String[]{ getStartAction(), getCompleteAction(), getUpdateAction(), getErrorAction() };
    }

    /**
     * Replaces the default actions; it only affects filters built by later getIntentFilter calls.
     */
    public void setIntentActionFilters(String... filters)
    {
        _intentFilters = filters;
    }

    protected DownloadReceiverDelegate getDelegate()
    {
        return (_delegate == null) ? null : _delegate.get();
    }

    @SuppressWarnings("SameReturnValue")
    public String getStartAction()
    {
        // For type "event" this yields "com.pelnenix.event.DownloadStart"; a null type leaves an
        // empty segment between the dots.
        String action = (_downloadType != null) ? "com.pelnenix."+_downloadType+".DownloadStart" : "com.pelnenix..DownloadStart";
        return action;
    }

    @SuppressWarnings("SameReturnValue")
    public String getUpdateAction()
    {
        String action = (_downloadType != null) ? "com.pelnenix."+_downloadType+".DownloadUpdate" : "com.pelnenix..DownloadUpdate";
        return action;
    }

    @SuppressWarnings("SameReturnValue")
    public String getCompleteAction()
    {
        String action = (_downloadType != null) ? "com.pelnenix."+_downloadType+".DownloadComplete" : "com.pelnenix..DownloadComplete";
        return action;
    }

    @SuppressWarnings("SameReturnValue")
    public String getErrorAction()
    {
        String action = (_downloadType != null) ? "com.pelnenix."+_downloadType+".DownloadError" : "com.pelnenix..DownloadError";
        return action;
    }

    public IntentFilter getIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();

        for (String intentFilter1 : _intentFilters)
        {
            intentFilter.addAction(intentFilter1);
        }

        return intentFilter;
    }

    /**
     * Unlike the instance getters, these concatenate a null type as the text "null", so they match
     * the instance names only for non-null types.
     */
    public static String getStartAction(String downloadType)
    {
        return "com.pelnenix."+downloadType+".DownloadStart";
    }
    public static String getUpdateAction(String downloadType)
    {
        return "com.pelnenix."+downloadType+".DownloadUpdate";
    }
    public static String getCompleteAction(String downloadType)
    {
        return "com.pelnenix."+downloadType+".DownloadComplete";
    }
    public static String getErrorAction(String downloadType)
    {
        return "com.pelnenix."+downloadType+".DownloadError";
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (getDelegate() == null || intent == null || intent.getExtras() == null)
        {
            return;
        }

        // Bundle.getInt returns 0 when "progress" is absent.
        int progress = intent.getExtras().getInt("progress");
        String jsonString = intent.getExtras().getString("downloadJSONObject");

        JSONObject download;

        try
        {
            // A missing JSON extra gives null rather than an exception, which sends the intent to
            // the error-only branch below.
            download = (jsonString != null) ? new JSONObject(jsonString) : null;

            if (intent.getAction() != null)
            {
                if (download != null)
                {
                    if (intent.getAction().contentEquals(getStartAction()))
                    {
                        getDelegate().onDownloadStart(download);
                    }
                    else if (intent.getAction().contentEquals(getCompleteAction()))
                    {
                        if (getDelegate() != null)
                        {
                            getDelegate().onDownloadComplete(download);
                        }
                    }
                    else if (intent.getAction().contentEquals(getUpdateAction()))
                    {
                        getDelegate().onDownloadUpdate(download, progress);
                    }
                    else if (intent.getAction().contentEquals(getErrorAction()))
                    {
                        // With a JSON payload, an error action reports a fresh
                        // EventDownloadException instead of any "exception" extra.
                        getDelegate().onDownloadError(new EventDownloadException());
                    }
                }
                else
                {
                    if (intent.getAction().contentEquals(getErrorAction()))
                    {
                        // Without a payload, the error comes from the "exception" extra when it
                        // holds an Exception; otherwise null is passed.
                        Exception ex = (intent.getExtras().get("exception") instanceof Exception) ? (Exception)intent.getExtras().get("exception") : null;
                        getDelegate().onDownloadError(ex);
                    }
                    else
                    {
                        CCLogger.warn("DownloadReceiver:onReceive not implemented for action type " + intent.getAction());
                    }
                }

            }
        }
        catch (JSONException e)
        {
            // Bad JSON is logged and no delegate method runs; a JSONException thrown by
            // onDownloadStart or onDownloadUpdate also lands here and is logged with the same
            // message.
            CCLogger.error("DownloadReceiver:onReceive failed to parse JSON event " + e.getMessage());
        }
    }

    // INTERFACE //////////////////////////////////////////////////////////////////////////////////

    public interface DownloadReceiverDelegate
    {
        /**
         * A JSONException thrown here is caught and logged by onReceive.
         */
        void onDownloadStart(JSONObject downloadJSON) throws JSONException;
        void onDownloadUpdate(JSONObject downloadJSON, int progress) throws JSONException;
        void onDownloadComplete(JSONObject downloadJSON);
        void onDownloadError(Exception error);
    }
}
