/*
 * Bound service that takes download commands from clients through a Messenger and sends download
 * results back to every registered client. Incoming messages are handled by ServiceHandler on a
 * private HandlerThread and passed to EventDownloadManager. The service registers itself as a
 * manager callback in onCreate and removes itself in onDestroy. Each result is wrapped in an
 * EventDownloadResponse and posted to responseMessenger, whose ResponseHandler runs on the same
 * looper and re-sends it to each client.
 */
package com.pelnenix.bearing.client.eventdirectory.event.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

public class EventDownloadService extends Service implements EventDownloadCallback {

    private static final String TAG = "EventDownloadService";

    /**
     * Client reply messengers. They are only touched by the two handlers, which share one looper,
     * so registering, unregistering and broadcasting all happen on one thread.
     */
    ArrayList<Messenger> clients = new ArrayList<>();
    Looper serviceLooper;
    Messenger serviceMessenger = null;
    Messenger responseMessenger = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Commands run on this thread instead of the main thread.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        serviceLooper = thread.getLooper();
        serviceMessenger = new Messenger(new ServiceHandler(serviceLooper));
        // Posting results to a handler on the service looper moves them off the download threads
        // that invoke the callbacks, so the clients list is only used from the service looper.
        responseMessenger = new Messenger(new ResponseHandler(serviceLooper));
        EventDownloadManager.getInstance().addCallback(this);
    }

    @Override
    public void onDestroy() {
        serviceLooper.quit();
        EventDownloadManager.getInstance().removeCallback(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    //forward download events to the registered clients
    @Override
    public void onDownloadProgressUpdate(int what, int pPercentComplete, @NonNull String eventOid) {
        // The outer what is the code supplied by the task. The inner Message's what carries the
        // percentage, for example 40 for 40% done.
        if (responseMessenger != null) {

            EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
            builder.eventOid(eventOid)
                    .message(Message.obtain(null, pPercentComplete));

            try {
                responseMessenger.send(Message.obtain(null, what, builder.build()));
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onDownloadCompleted(int what, int arg, @NonNull String eventOid, ArrayList<String> zipPaths, boolean isUserInitiated) {
        if (responseMessenger != null) {

            try {
                EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
                builder.eventOid(eventOid)
                        .isUserInitiated(isUserInitiated)
                        .message(Message.obtain(null, arg, zipPaths));

                // In the inner Message, what carries the task's result code and obj carries the
                // list of file paths.
                responseMessenger.send(Message.obtain(null, what, builder.build()));
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onDownloadFailed(int what, int arg, @NonNull String eventOid, @Nullable Exception exception, boolean isUserInitiated) {

        if (responseMessenger != null) {

            try {
                EventDownloadResponse.Builder builder = new EventDownloadResponse.Builder();
                builder.eventOid(eventOid)
                        .isUserInitiated(isUserInitiated)
                        .message(Message.obtain(null, arg));

                responseMessenger.send(Message.obtain(null, what, builder.build()));
            } catch (RemoteException e) {
            }
        }
    }

    class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {

            // 1 and 2 use replyTo as the client's messenger, 3 and 4 expect an
            // EventDownloadRequest in obj, and 5 and 7 expect the event oid String in obj. Any
            // other type in obj causes a ClassCastException on the cast.
            switch (message.what) {
                case 1: // register client
                    clients.add(message.replyTo);
                    break;
                case 2: // unregister client
                    clients.remove(message.replyTo);
                    break;
                case 3: // prepare event
                case 4: // bigsync download
                    EventDownloadManager.getInstance().executeTask((EventDownloadRequest) message.obj);
                    break;
                case 5: // pause download
                    EventDownloadManager.getInstance().pauseDownload((String) message.obj);
                    break;
                case 7: // cancel download
                    EventDownloadManager.getInstance().cancelDownload((String) message.obj);
                    break;
                case 6: // pause all downloads
                    EventDownloadManager.getInstance().pauseAllDownloads();
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    //call the registered clients
    class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Broadcast to all clients
            for (int i = clients.size() - 1; i >= 0; i--) {
                try {
                    // Sends a fresh Message to each client, because the incoming one is still
                    // being dispatched and a Message can't be queued twice.
                    clients.get(i).send(Message.obtain(null, message.what, message.obj));
                } catch (RemoteException e) {
                    // The client is dead so remove it from list
                    clients.remove(i);
                }
            }
        }
    }
}
