/*
 * The activity does not do the download itself. Each request leaves through send as a Message
 * whose replyTo is replyMessenger, so every answer from the service arrives in onServiceMessage on
 * the main thread. The paused flag is the state the parts share: it decides whether a new
 * connection starts the download, it survives re-creation through the saved state, and it makes
 * onServiceMessage ignore progress. Until onServiceConnected sets service, send does nothing.
 */
package com.pelnenix.bearing.client.eventdirectory.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.eventdirectory.event.download.DownloadProgress;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadRequest;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadResponse;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.event.download.TaskType;
import com.pelnenix.bearing.client.eventdirectory.view.DownloadProgressBar;
import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterValue;

/**
 * Downloads an event: binds {@link EventDownloadService}, registers with it (1) and asks it to prepare the event
 * (3) from its directory info url; shows the progress ({@link DownloadProgressBar}), pauses (5) and resumes (3
 * again, the download goes on from its partial archives) or cancels (7) it. A finished download opens the event
 * ({@link EventOpeningActivity}).
 */
public class EventDownloadingActivity extends AppCompatActivity
{
    /**
     * These keys are filled by buildEventDownloadingIntent. The oid and the url are read again
     * from the intent each time a download starts.
     */
    static final String EXTRA_EVENT_OID = "eventOid";
    static final String EXTRA_DIRECTORY_INFO_URL = "directoryInfoUrl";
    static final String EXTRA_LIGHT_WEIGHT_EVENT = "lightWeightEvent";
    static final String EXTRA_METRIC_CONTEXT = "metricContext";

    /**
     * The handler is bound to the main looper so onServiceMessage can update the views directly.
     * This messenger is attached as replyTo to every outgoing message, which is how the service
     * knows where to answer.
     */
    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onServiceMessage));
    /**
     * This is null before the connection, after onServiceDisconnected and after a failed send.
     * send checks it before each message.
     */
    private Messenger service;
    /**
     * This is true after the user pauses or after a failed download. It is kept across re-creation
     * under the saved-state key "paused".
     */
    private boolean paused;
    private String eventOid;
    private LightWeightEvent event;
    private TextView status;
    private Button pauseButton;

    private final ServiceConnection connection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Registration (1) is sent before the prepare request, so the service already has this
            // activity's reply messenger when progress starts. A later reconnect registers again.
            service = new Messenger(binder);
            send(1, null);
            // If the activity was re-created while paused, a new connection does not restart the
            // download.
            if (!paused)
            {
                startDownload();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // From here on, send drops every request until the system connects again. With
            // BIND_AUTO_CREATE that happens if the service is restarted.
            service = null;
        }
    };

    /**
     * @param url the event's directory info url, with its event_secret and short_code when it needs them
     */
    @NonNull
    public static Intent buildEventDownloadingIntent(@Nullable Context context, @NonNull String eventOid, @NonNull String url,
                                                     @NonNull LightWeightEvent lightWeightEvent, @Nullable TrackedParameterContext metricContext)
    {
        Intent intent = new Intent(context, EventDownloadingActivity.class);
        intent.putExtra(EXTRA_EVENT_OID, eventOid);
        intent.putExtra(EXTRA_DIRECTORY_INFO_URL, url);
        intent.putExtra(EXTRA_LIGHT_WEIGHT_EVENT, lightWeightEvent);
        // The metric context may be null. getMetricContext reads it back as a Serializable.
        intent.putExtra(EXTRA_METRIC_CONTEXT, metricContext);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_downloading);
        eventOid = getIntent().getStringExtra(EXTRA_EVENT_OID);
        event = getIntent().getParcelableExtra(EXTRA_LIGHT_WEIGHT_EVENT);
        // On a first start this is false, so the connection starts the download right away.
        paused = savedInstanceState != null && savedInstanceState.getBoolean("paused");

        ((TextView)findViewById(R.id.event_downloading_name)).setText(event != null ? event.getName() : eventOid);
        ((DownloadProgressBar)findViewById(R.id.event_downloading_progress)).setOid(eventOid);
        status = findViewById(R.id.event_downloading_status);
        status.setText(paused ? R.string.event_downloading_paused : R.string.event_downloading_waiting);
        pauseButton = findViewById(R.id.event_downloading_pause);
        pauseButton.setText(paused ? R.string.event_downloading_resume : R.string.event_downloading_pause);
        pauseButton.setOnClickListener(v -> {
            // Resuming sends the same prepare request (3) as the first start.
            if (paused)
            {
                startDownload();
            }
            else
            {
                // The flag is set before the pause (5) is sent, so progress messages that are
                // already queued are ignored by onServiceMessage.
                paused = true;
                send(5, eventOid);
                status.setText(R.string.event_downloading_paused);
                pauseButton.setText(R.string.event_downloading_resume);
            }
        });
        findViewById(R.id.event_downloading_cancel).setOnClickListener(v -> {
            // The cancel goes out before finish(). onDestroy then unregisters (2) and unbinds.
            send(7, eventOid);
            AnalyticsEngine.logEventDirectoryMetrics(getMetricContext(), TrackedActionType.EVENT_DIRECTORY_ACTION, event,
                    TrackedParameterValue.EVENT_ACTION_CANCEL);
            finish();
        });

        // Binding here and unbinding in onDestroy keep the connection for exactly the activity's
        // lifetime. BIND_AUTO_CREATE creates the service if it is not running.
        bindService(new Intent(this, EventDownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("paused", paused);
    }

    @Override
    protected void onDestroy()
    {
        // Unregistering must come before unbindService, while service is still set; otherwise the
        // message could not be sent.
        send(2, null);
        unbindService(connection);
        super.onDestroy();
    }

    private void startDownload()
    {
        // The flag is cleared first so that the replies to this request are no longer filtered
        // out.
        paused = false;
        status.setText(R.string.event_downloading_waiting);
        pauseButton.setText(R.string.event_downloading_pause);
        send(3, new EventDownloadRequest.Builder()
                .eventOid(eventOid)
                .directoryInfoUrl(getIntent().getStringExtra(EXTRA_DIRECTORY_INFO_URL))
                .isUserInitiated(true)
                .taskType(TaskType.PREPARE_EVENT)
                .build());
    }

    @Nullable
    private TrackedParameterContext getMetricContext()
    {
        return (TrackedParameterContext)getIntent().getSerializableExtra(EXTRA_METRIC_CONTEXT);
    }

    private void send(int what, @Nullable Object obj)
    {
        if (service != null)
        {
            // The message has no target handler; it reaches the service through the service
            // Messenger. replyTo routes the answers back.
            Message message = Message.obtain(null, what, obj);
            message.replyTo = replyMessenger;
            try
            {
                service.send(message);
            }
            catch (RemoteException e)
            {
                // A RemoteException means the service's side is gone. Dropping the messenger turns
                // later sends into no-ops.
                service = null;
            }
        }
    }

    /** The service's answers: what = task type, obj = the response whose message's what is the progress. */
    private boolean onServiceMessage(Message message)
    {
        // The service can report other task types and other events' downloads. For example,
        // progress for another event's oid while this screen shows a different event is ignored,
        // as is anything that arrives while paused or finishing.
        if (message.what != TaskType.EVENT_DOWNLOAD || !(message.obj instanceof EventDownloadResponse) || isFinishing() || paused
                || !eventOid.equals(((EventDownloadResponse) message.obj).getEventOid()))
        {
            // Returning true marks the message as handled, even when it is ignored.
            return true;
        }
        // The progress code is not message.what; it sits in the what of the message carried inside
        // the response.
        switch (((EventDownloadResponse)message.obj).getMessage().what)
        {
            case DownloadProgress.COMPLETED:
                // Finishing after opening the event means Back does not return to a completed
                // download screen.
                startActivity(EventOpeningActivity.buildEventOpeningIntent(this, eventOid, event != null ? event.getName() : null, null));
                finish();
                break;
            // A failure reuses the paused state, so the button's Resume starts a fresh prepare
            // request.
            case DownloadProgress.FAILED:
                status.setText(R.string.event_downloading_failed);
                pauseButton.setText(R.string.event_downloading_resume);
                paused = true;
                break;
            case DownloadProgress.UNZIPPING:
            case DownloadProgress.INSTALLING:
                status.setText(R.string.event_downloading_installing);
                break;
            // Any other progress code shows the generic downloading status.
            default:
                status.setText(R.string.event_downloading_downloading);
                break;
        }
        return true;
    }
}
