package com.pelnenix.bearing.client.util.db;

import android.app.Activity;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.util.CCLogger;

/**
 * A facade for the ContentObserver class which removes the coupling between the View/Observer objects.  Instead of
 * extending ContentObserver, create a Runnable for all the stuff you want to do and hand it to this Observer, which
 * will run it whenever a change is reported.
 * <p>Register the ContentObserver to an Activity before data sets get loaded, so that any updates to the Models get broadcast to it, using
 * {@link #register(Activity, Uri, boolean, UnboundContentObserver)}, and remove it again with
 * {@link #unregister(Activity, UnboundContentObserver)}.</p>
 */
@Deprecated
public class UnboundContentObserver extends ContentObserver
{
    private static final String TAG = UnboundContentObserver.class.getSimpleName();

    /**
     * The task which runs any of the View changes you can muster.
     */
    private final Runnable task;

    /**
     * Specifies whether self changes will trigger the Runnable.
     */
    private boolean acceptSelfChange;

    /**
     * Construct the Content Observer, with the Runnable tasks specified up-front.
     * @param task - The runnable to execute.
     */
    public UnboundContentObserver(Runnable task)
    {
        // A no-argument Handler binds to the calling thread's Looper, so construct this on a
        // thread that has one. Change callbacks are delivered on that thread.
        super(new Handler());
        this.task = task;
    }

    public static void register(@NonNull Activity activity, @NonNull Uri uri, boolean notifyForDescendent, @NonNull UnboundContentObserver observer)
    {
        // Attempt to register the Content Observer, but if there is a problem, only log it.
        try
        {
            // When notifyForDescendent is true, changes to URIs below this one are reported too.
            activity.getContentResolver().registerContentObserver(uri, notifyForDescendent, observer);
        }
        catch(IllegalArgumentException e)
        {
            // Only IllegalArgumentException is caught. The observer then stays unregistered, and
            // the active event is logged for context.
            StringBuilder builder = new StringBuilder();
            builder.append("invalid URI, event = ")
                    .append(ActiveEventHelper.getActiveEvent(activity))
                    .append(", uri = ").append(uri);

            CCLogger.error(TAG, "register", builder.toString());
        }
    }

    public static void unregister(@NonNull Activity activity, @NonNull UnboundContentObserver observer)
    {
        // Pair every register with this call; until then the observer keeps receiving changes.
        activity.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * The changed event (which is the whole reason why we're here).
     *
     * @param selfChange - Whether the change was a self-change.
     */
    @Override
    public void onChange(boolean selfChange)
    {
        // Delegate with a null Uri.
        onChange(selfChange, null);
    }



    /**
     * The onChange method with target URI included.
     *
     * @param selfChange - Whether the change was a self-change.
     * @param uri - the target URI that was changed.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri)
    {
        //Only if we got an onSelfChange and we don't handle those here, do nothing.
        if(!selfChange || acceptSelfChange)
        {
            // The consumer of this class could pass no task, so be safe.
            if (task != null)
            {
                // With acceptSelfChange at its default of false, only changes reported as not
                // self-changes run the task.
                task.run();
            }
        }
    }
}
