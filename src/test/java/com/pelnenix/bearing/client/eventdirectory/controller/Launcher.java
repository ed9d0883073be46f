package com.pelnenix.bearing.client.eventdirectory.controller;

import static com.pelnenix.bearing.MainLooper.offMain;
import static com.pelnenix.bearing.MainLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventDownloadService;
import com.pelnenix.bearing.client.eventdirectory.event.download.EventRemovalTask;
import com.pelnenix.bearing.client.eventguide.sync.SyncState;
import com.pelnenix.bearing.client.eventguide.sync.SynchronizationClient;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.navigation.LockedContentService;
import com.pelnenix.bearing.client.util.file.FileManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import androidkeystore.AndroidKeyStoreProvider;

/** The launcher's steps the tests take: the device's part, the directory's rows, downloading and opening an event. */
public final class Launcher {

    private Launcher() {
    }

    /**
     * The device's part: its key store, free space, and bindService's answers for the download service and the
     * guide's locked content service; then the app's start (its launcher, the splash screen, until it opens the
     * directory). The sync client is a static of the app's classes, which the tests share: the sync of a previous
     * test's app stops, as it does when its process ends, and the FileProvider forgets the previous app's folders.
     */
    public static void setUpDevice() throws Exception {
        SynchronizationClient.getInstance().stopSync();
        // Work queued by a previous test's app would otherwise run in this one.
        QueuedWork.WORK.clear();
        // The field is private, so it is reached by reflection; this throws NoSuchFieldException
        // if the library renames it.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        AndroidKeyStoreProvider.install();
        // Registers 100,000 blocks for the storage path (total, free and available), so the app's
        // space checks pass.
        ShadowStatFs.registerStats(FileManager.getAppAbsoluteStoragePath(), 100_000, 100_000, 100_000);
        bind(EventDownloadService.class, Robolectric.setupService(EventDownloadService.class).onBind(null));
        bind(LockedContentService.class, Robolectric.setupService(LockedContentService.class).onBind(null));
        // Started last, once the services it binds to answer bindService.
        startApp();
    }

    /** Starts the manifest's launcher activity as the device's launcher does; returns the activity it opens next. */
    public static Intent startApp() throws InterruptedException {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        // The manifest's launcher activity must be the splash screen.
        assertEquals(SplashController.class.getName(), launcher);
        return nextStarted(Robolectric.buildActivity(SplashController.class, launch).setup().get());
    }

    /** Has bindService give the service's binder, as the device does for the app's own service. */
    public static void bind(Class<?> service, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), service),
                new ComponentName(RuntimeEnvironment.getApplication(), service), binder);
    }

    /** The row of the named event in a tab of the directory, once listed. */
    public static RecyclerView.ViewHolder row(EventDirectoryController activity, String tag, String name) throws InterruptedException {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = fragment.getView().findViewById(R.id.event_directory_list);
        // A one-element array, because the lambda cannot assign a local variable.
        RecyclerView.ViewHolder[] found = new RecyclerView.ViewHolder[1];
        waitFor("the row of " + name, () -> {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = bound(list, i);
                TextView text = holder.itemView.findViewById(android.R.id.text1);
                // contentEquals compares with any CharSequence, including styled text.
                if (text != null && name.contentEquals(text.getText())) {
                    found[0] = holder;
                    return true;
                }
            }
            return false;
        });
        // Set once the condition held.
        return found[0];
    }

    /** The next activity the app started from the activity, once it has. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each call returns a later
        // start and none is seen twice.
        waitFor("a started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static Intent nextStarted(Activity activity, Class<?> type) throws InterruptedException {
        Intent next = nextStarted(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Runs the download screen until it opens the event; returns the opening intent. */
    public static Intent download(Intent downloading) throws InterruptedException {
        EventDownloadingActivity activity = Robolectric.buildActivity(EventDownloadingActivity.class, downloading).setup().get();
        return nextStarted(activity, EventOpeningActivity.class);
    }

    /**
     * Taps the public event in the directory's current tab, downloads it unless it is downloaded, and opens it;
     * returns the guide's intent.
     */
    public static Intent openEvent(String name) throws InterruptedException {
        EventDirectoryController directory = Robolectric.buildActivity(EventDirectoryController.class).setup().get();
        row(directory, EventDirectoryController.CURRENT_TAG, name).itemView.performClick();
        Intent next = nextStarted(directory);
        // A downloaded event opens directly; any other goes through the download screen first.
        Intent opening = EventOpeningActivity.class.getName().equals(next.getComponent().getClassName()) ? next : download(next);
        return nextStarted(Robolectric.buildActivity(EventOpeningActivity.class, opening).setup().get());
    }

    /** Signs the user of the token info in to the event and fetches the user, as the app does after a login. */
    public static void logIn(String tokenInfo, String eventOid) throws Exception {
        User.getInstance().saveAccessTokenFromSecureLogin(tokenInfo, eventOid);
        // The blocking fetch runs off the main thread.
        offMain(() -> {
            User.getInstance().updateSynchronously();
            return null;
        });
    }

    /**
     * Removes the downloaded events as a user does, from the directory: once the running down-sync of the event's
     * screens has ended and the sync has stopped (the tests share the app database, so each test's events go).
     */
    public static void removeEvents(String... eventOids) throws InterruptedException {
        // Waiting for the down-sync, then stopping the sync, keeps a sync from writing to an event
        // while it is removed.
        waitFor("the running down-sync", () -> !SyncState.isDownSyncing());
        SynchronizationClient.getInstance().stopSync();
        for (String eventOid : eventOids) {
            new EventRemovalTask(eventOid).removeEvent();
        }
    }

    /** Runs the work the app gave the job scheduler for the service, as the device runs it, with the work's intent. */
    public static void runJob(Class<? extends androidx.core.app.JobIntentService> service, int jobId, Intent work) throws Exception {
        android.app.job.JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class);
        // Waits until the app has scheduled the job. Cancelling it keeps the scheduler from
        // running it a second time.
        waitFor("the job of " + service.getSimpleName(), () -> shadowOf(scheduler).getPendingJob(jobId) != null);
        scheduler.cancel(jobId);
        handleWork(service, work);
    }

    /**
     * Runs the work items the app has enqueued for the service's job since the last run, in order, as the device runs
     * them (the test's {@code @Config(shadows = QueuedWork.class)} keeps them).
     */
    public static void runQueuedWork(Class<? extends androidx.core.app.JobIntentService> service, int jobId) throws Exception {
        // Cancelled first, so only the calls below run the queued items.
        RuntimeEnvironment.getApplication().getSystemService(android.app.job.JobScheduler.class).cancel(jobId);
        // Polls until the queue is empty, running the items in the order they were enqueued.
        for (Intent work; (work = QueuedWork.queue(jobId).poll()) != null; ) {
            handleWork(service, work);
        }
    }

    /** The job scheduler as the device has it, keeping the work items enqueued for each job until they are run. */
    @org.robolectric.annotation.Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueuedWork extends org.robolectric.shadows.ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static, so it outlives a test; setUpDevice clears it. A concurrent map, because work may
         * be enqueued from any thread.
         */
        private static final java.util.Map<Integer, java.util.Queue<Intent>> WORK = new java.util.concurrent.ConcurrentHashMap<>();

        static java.util.Queue<Intent> queue(int jobId) {
            return WORK.computeIfAbsent(jobId, id -> new java.util.concurrent.ConcurrentLinkedQueue<>());
        }

        @Override
        @org.robolectric.annotation.Implementation
        public int enqueue(android.app.job.JobInfo job, android.app.job.JobWorkItem work) {
            // Recorded before delegating, so the scheduler still reports the job as pending.
            queue(job.getId()).add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    private static void handleWork(Class<? extends androidx.core.app.JobIntentService> service, Intent work) throws Exception {
        androidx.core.app.JobIntentService instance = Robolectric.setupService(service);
        // onHandleWork is protected, so it is reached by reflection and run off the main thread.
        java.lang.reflect.Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        com.pelnenix.bearing.MainLooper.offMain(() -> handle.invoke(instance, work));
    }

    /** Counts the app's local broadcasts of the action from now on. */
    public static AtomicInteger count(String action) {
        AtomicInteger count = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    /**
     * Lets the sync loop's minute pass and waits for the down-sync it starts; {@code downSyncs} counts the
     * {@code com.pelnenix.downsync.finished} broadcasts.
     */
    public static void nextSync(AtomicInteger downSyncs) throws InterruptedException {
        // The count is taken before advancing, so only a down-sync that finishes after this one
        // counts.
        int before = downSyncs.get();
        // Moves the main looper's clock a minute ahead, which runs the sync loop's delayed step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor("the next down-sync", () -> downSyncs.get() > before);
    }

    /** The views of a list's rows, once it has at least the given count. */
    public static List<View> rows(RecyclerView list, int atLeast) throws InterruptedException {
        // The adapter may not be set yet; it is null until then.
        waitFor("the list's rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= atLeast);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(bound(list, i).itemView);
        }
        return rows;
    }

    /** The list's row at the position, bound afresh as the adapter binds it. */
    public static RecyclerView.ViewHolder bound(RecyclerView list, int position) {
        // Unchecked cast. The holder it makes is not attached to the list.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The view type comes from the position, so each kind of row gets its own layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** The first view among the views and their children that shows the text, or null. */
    public static TextView findText(List<View> views, String text) {
        for (View view : views) {
            // Only a text equal to the whole string matches.
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
            // Depth-first: a view's children are searched before the next view in the list.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(List.of(((ViewGroup) view).getChildAt(i)), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
