package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.AccessDialogBuilder;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterType;

/**
 * The base of the detail screens (DetailActivity's {@code nx://detail?tableName=&oid=}): reads its record of
 * {@link #getDataModelClass()} by the {@code oid} argument and builds the screen's other objects off the main thread
 * ({@link #buildOtherObjects}), then shows them ({@link #onFinishFetchingAllRelatedObjects}), sets the title and logs
 * the page view.
 *
 * @param <T> the record the screen shows
 */
public abstract class DetailFragment<T extends SyncObject> extends Fragment {

    /**
     * Written on a pool thread, read on the main thread once onPostExecute runs; null until then.
     */
    @Nullable
    private T dataModel;

    @Nullable
    private AsyncTask<Void, Void, Void> loadTask;

    @NonNull
    abstract Class getDataModelClass();

    @NonNull
    protected abstract String getTableName();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each new view starts a new load, so a recreated view reads its record again.
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            @SuppressWarnings("unchecked")
            protected Void doInBackground(Void... voids) {
                dataModel = (T) SyncObject.findFirstByOid(getDataModelClass(), getOid());
                try {
                    buildOtherObjects(savedInstanceState);
                } catch (IllegalStateException e) {
                    // the screen was left while its sections were built (their titles are the fragment's strings)
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Skips the UI steps when the fragment was detached while loading.
                if (isAdded()) {
                    onFinishFetchingAllRelatedObjects();
                    setupTitleBarText();
                    logPageViewedMetric();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // cancel(false) doesn't interrupt a running doInBackground. AsyncTask then skips
            // onPostExecute, so nothing is shown into a destroyed view.
            loadTask.cancel(false);
        }
    }

    /** @return the record shown, once read; null before, or when there is none */
    @Nullable
    public T getDataModel() {
        return dataModel;
    }

    /** @return the {@code oid} of the record shown, from the arguments */
    @Nullable
    public String getOid() {
        // Null when the fragment was created without arguments.
        return getArguments() != null ? getArguments().getString("oid") : null;
    }

    /** Builds what the screen shows besides its record; runs off the main thread, after the record is read. */
    protected void buildOtherObjects(@Nullable Bundle savedInstanceState) {
    }

    /** Shows what {@link #buildOtherObjects} built; on the main thread. */
    protected void onFinishFetchingAllRelatedObjects() {
    }

    /** Sets the activity's title; @return the title */
    @Nullable
    protected String setupTitleBarText() {
        return null;
    }

    /** @return the title of the record, as shared */
    @Nullable
    protected String getDetailContentTitle() {
        return null;
    }

    protected void logPageViewedMetric() {
        AnalyticsEngine.pageViewed(TrackedActionType.EVENT_PAGE_VIEWED, TrackedParameterType.VIEW_TYPE_DETAIL, getTableName(),
                getArguments(), null);
    }

    /**
     * An action whose result syncs to the user's account needs a logged-in user: a logged-out one is asked to log in.
     *
     * @return whether the action was turned into the login prompt
     */
    protected boolean actionRedirected(@NonNull SyncableAction action) {
        // Runs the action as is when it needs no login or the user is logged in.
        if (!action.isLoginRequired() || AuthenticationHelper.isAuthenticated()) {
            return false;
        }
        AlertDialogFragment dialog = new AccessDialogBuilder.Login().build();
        dialog.setDelegate(new AlertDialogFragment.DialogOnClickListener() {
            @Override
            public void doPositiveClick(AlertDialogFragment dialog) {
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
            }
        });
        dialog.show(getParentFragmentManager());
        return true;
    }

    /** Opens the note editor on the record ({@code nx://notesEdit}). */
    protected void showDetailEditNotesFragment() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://notesEdit");
        builder.appendQueryParameter("tableName", getTableName()).appendQueryParameter("oid", getOid());
        startActivity(new IntentBuilder().buildBaseActivityIntentFromNxUrl(activity, builder.toString()));
    }

    /**
     * Offers a logged-out user to log in so that the action syncs, once (the app setting {@code appSettingKey} records
     * that it was offered). Continuing without logging in calls {@link DetailOptionallyLoginCallback#onOptionalLoginIgnored}
     * with the dialog, whose arguments hold {@code optionalLoginDialogType}.
     */
    protected void showLoginOptionDialog(@NonNull String appSettingKey, int dialogType) {
        AlertDialogFragment dialog = new AccessDialogBuilder.LoginToSync(appSettingKey, AlertDialogFragment.TAG,
                new AlertDialogFragment.DialogOnClickListener() {
                    @Override
                    public void doPositiveClick(AlertDialogFragment dialog) {
                        AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, false);
                    }

                    @Override
                    public void doNegativeClick(AlertDialogFragment dialog) {
                        // Only subclasses implementing DetailOptionallyLoginCallback hear of the
                        // ignored prompt; for others, continuing does nothing.
                        if (DetailFragment.this instanceof DetailOptionallyLoginCallback) {
                            ((DetailOptionallyLoginCallback) DetailFragment.this).onOptionalLoginIgnored(dialog);
                        }
                    }
                }).build();
        // build() can return null; then nothing is shown and neither callback runs.
        if (dialog == null) {
            return;
        }
        // Lets the callback tell which prompt was ignored.
        dialog.getArguments().putInt("optionalLoginDialogType", dialogType);
        dialog.show(getParentFragmentManager());
    }
}
