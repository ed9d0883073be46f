/*
 * Shows the detail page of one session as a RecyclerView list assembled from data binders, keeping
 * each section's data in a SessionViewModel so it is built only once while that ViewModel lives.
 * onCreate restores the scroll state and any pending camera image path. buildOtherObjects computes
 * the schedule button state and creates the binders and the adapter, and
 * onFinishFetchingAllRelatedObjects attaches that adapter, restores the scroll position and starts
 * the live Q&A and user photo fetches. The live Q&A response comes back as a local broadcast, and
 * the receiver and content observer that listen for it and other changes live from onStart to
 * onStop. Bottom-button taps and activity results update the main section, which is always list
 * item 0.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.facts.CCPageViewFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.eventguide.bookmark.BookmarkHelper;
import com.pelnenix.bearing.client.eventguide.detail.SnappingLinearLayoutManager;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.detail.adapter.AlertBannerDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DescriptiveTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DetailOptionallyLoginCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.DocsDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.LiveQADataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.PresenterDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SectionHeaderDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionDetailMainCallback;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionMainSectionDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionPhotoDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SessionRowDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SimpleTextDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.SurveyPollDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.adapter.TagDataBinder;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.AlertBannerActions;
import com.pelnenix.bearing.client.eventguide.detail.alertbanner.SurveyPollAlertBanner;
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState;
import com.pelnenix.bearing.client.eventguide.detail.net.SessionUserPhotosFetcher;
import com.pelnenix.bearing.client.eventguide.detail.viewmodel.SessionViewModel;
import com.pelnenix.bearing.client.eventguide.dialog.AlertDialogFragment;
import com.pelnenix.bearing.client.eventguide.dialog.SimpleAlertDialogBuilder;
import com.pelnenix.bearing.client.eventguide.myschedule.AvailableAction;
import com.pelnenix.bearing.client.eventguide.reminders.SessionDetailReminderDialogFrag;
import com.pelnenix.bearing.client.eventguide.schedule.SessionRequirements;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBinder;
import com.pelnenix.bearing.client.global.adapter.RecyclerViewListBindAdapter;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.AppSetting;
import com.pelnenix.bearing.client.model.Asset;
import com.pelnenix.bearing.client.model.Bookmark;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.DetailPhotosModel;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.Presenter;
import com.pelnenix.bearing.client.model.Reminder;
import com.pelnenix.bearing.client.model.ScheduleItem;
import com.pelnenix.bearing.client.model.Session;
import com.pelnenix.bearing.client.model.SessionDetailMainSection;
import com.pelnenix.bearing.client.model.SessionRow;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.model.Tag;
import com.pelnenix.bearing.client.model.Track;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;
import com.pelnenix.bearing.client.util.db.AppContentProvider;
import com.pelnenix.bearing.game.GameState;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpDispatch;
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails;
import com.pelnenix.bearing.net.httpclient.JsonHttpResult;
import com.pelnenix.bearing.widget.GuideActivity;
import com.pelnenix.util.CCLogger;
import com.pelnenix.util.CameraHandler;
import com.pelnenix.util.LocalizationResIdHelper;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.date.DateUtility;
import com.google.android.material.snackbar.Snackbar;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment to display a detail page for an {@link Session} object.
 */
public class SessionDetailFragment extends ShareableDetailFragment<Session> implements DetailOptionallyLoginCallback,
        SessionDetailMainCallback {
    /**
     * Logger tag passed to every CCLogger call in this class.
     */
    private static final String TAG = "SessionDetailFragment";

    /**
     * Holds the cached section data. Each section is rebuilt only when its getter returns null, so
     * a recreated fragment that gets the same ViewModel back reuses what was already built.
     */
    SessionViewModel sessionViewModel = null;
    /**
     * Annotated NonNull, but it stays null until the end of buildOtherObjects assigns it, which is
     * why several callbacks check it for null before use.
     */
    @SuppressWarnings("Null")
    @NonNull
    RecyclerViewListBindAdapter adapter;
    /**
     * Looked up only in onFinishFetchingAllRelatedObjects, so it is null until then; onPause
     * checks it for that reason.
     */
    @SuppressWarnings("Null")
    @NonNull
    RecyclerView recyclerView;

    /**
     * Layout manager scroll state, captured in onPause, written to the saved state bundle, and
     * re-applied once the list is attached.
     */
    private Parcelable listState;

    /**
     * When the fragment is restored from saved state, onCreate switches off player-action
     * registration, and onStart consults this object before registering a session view.
     */
    private GameState gameState;
    private BookmarkHelper bookmarkHelper;
    /**
     * The receiver and the observer are both created in onStart and released in onStop.
     */
    private BroadcastReceiver broadcastReceiver;
    private ContentObserver contentObserver;

    /**
     * Set by a successful camera result and consumed in onResume, so the share dialog opens only
     * once the fragment is resumed rather than inside onActivityResult.
     */
    private boolean launchPhotoSharingDialog;

    /**
     * Location of the photo just taken. It is kept in the saved state as a string so it survives
     * recreation of the fragment while the camera is in front.
     */
    @Nullable
    private Uri imagePath = null;

    /**
     * This header is created with empty text and gets its title only after a fetched state reports
     * that Live Q&A is enabled.
     */
    private SectionHeaderDataBinder liveQASectionHeaderBinder;
    private LiveQADataBinder liveQaDataBinder;

    /**
     * Created only when the photo section is shown; populatePhotos and fetchUserGeneratedPhotos
     * check it for null.
     */
    private SessionPhotoDataBinder photoDataBinder;
    /**
     * Holds the fetcher started by the most recent network fetch of user photos; each new fetch
     * replaces it.
     */
    private SessionUserPhotosFetcher photosFetcher;

    @Override
    @NonNull
    Class getDataModelClass() {
        // Tells the base class which model type to load for this detail page.
        return Session.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoping the ViewModel to this fragment returns the same instance after a configuration
        // change, which is what lets the cached sections be reused.
        sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        bookmarkHelper = new BookmarkHelper();
        gameState = new GameState();

        // A non-null bundle means the fragment is being recreated, so the scroll state and pending
        // image are restored and the view is not registered as a new player action.
        if (savedInstanceState != null) {
            listState = savedInstanceState.getParcelable("recycler_layout_position");
            gameState.setRegisterPlayerAction(false);

            String imagePathString = savedInstanceState.getString("imagePath");
            if (imagePathString != null) {
                imagePath = Uri.parse(imagePathString);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout holds both the recycler view and the progress bar that
        // onFinishFetchingAllRelatedObjects swaps between.
        return inflater.inflate(R.layout.view_detail_main_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (sessionViewModel == null) {
            sessionViewModel = ViewModelProviders.of(this).get(SessionViewModel.class);
        }

        // Stores the state captured at the last onPause. If it is null, no restore takes place
        // later.
        outState.putParcelable("recycler_layout_position", listState);

        // The image path is only written when a camera capture is pending.
        if (imagePath != null) {
            outState.putString("imagePath", imagePath.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recyclerView != null){
            // Captures the scroll position while the view still exists. The layout manager is set
            // before recyclerView can be non-null here, so it is present.
            listState = recyclerView.getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        super.onFinishFetchingAllRelatedObjects();

        View fragView = getView();

        // The view can be gone if the fetch finishes after it was destroyed; nothing below can be
        // bound in that case.
        if (fragView == null) {
            return;
        }

        recyclerView = fragView.findViewById(R.id.view_detail_main_recyclerview);

        // Remove choppy animations on item changes
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Only SimpleItemAnimator offers this switch. Turning it off stops the flicker when
        // notifyItemChanged(0) refreshes the main section after bookmark or reminder changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        recyclerView.setLayoutManager(new SnappingLinearLayoutManager(getActivity()));
        // The adapter must already exist from buildOtherObjects at this point.
        recyclerView.setAdapter(adapter);

        // Should only be VISIBLE after we've got all the data bound and are ready to scroll back restore position
        recyclerView.setVisibility(View.VISIBLE);

        // Restore previous scroll position if we have a legitimate position
        if (listState != null) {
            // The restore runs after the adapter is attached, so the layout manager has items to
            // scroll to.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        ProgressBar progressBar = fragView.findViewById(R.id.view_detail_main_progressbar);
        // Should only be GONE after we have made our recycler view VISIBLE
        progressBar.setVisibility(View.GONE);

        // Load the live Q&A state
        if (ApplicationSettings.isFeatureEnabled("live_qa")) {
            // This only starts the request; the state arrives later through LiveQAStateCallback's
            // local broadcast and updateLiveQAState.
            loadLiveQaState();
        }

        if(getDataModel() != null) {
            // A non-forced fetch, so user photos already loaded in the ViewModel are shown without
            // another network call.
            fetchUserGeneratedPhotos(false);
        }
    }

    @Override
    protected void buildOtherObjects(@Nullable Bundle savedInstanceState) {
        super.buildOtherObjects(savedInstanceState);

        // Without a data model no section can be built, and the adapter field keeps its previous
        // value.
        if (getDataModel() == null) {
            return;
        }

        // Binders in display order. The main section goes first, at index 0, and call-to-action
        // banners are inserted at index 1 directly below it.
        List<RecyclerViewDataBinder> dataBinders = new ArrayList<>();
        // The adapter is built locally and only published to the field after all binders are
        // added.
        RecyclerViewListBindAdapter rawAdapter = new RecyclerViewListBindAdapter();

        LocalizationResIdHelper localizationResIdHelper =
                new LocalizationResIdHelper(Session.class.getSimpleName().toLowerCase(Locale.US));
        Event event = Event.getSelectedEvent();

        // The main section is built only once per ViewModel; the values below are recomputed on
        // every build.
        if (sessionViewModel.getRelatedMainData() == null) {
            sessionViewModel.setRelatedMainData(buildMainSection());
        }

        // Set callback and bookmark status
        sessionViewModel.getRelatedMainData().setSessionDetailMainCallback(this);
        // The bookmark flag is refreshed even for cached data, since it can change while the
        // ViewModel is retained.
        sessionViewModel.getRelatedMainData().setIsBookmarked(Bookmark.isBookmark(getTableName(), getOid()));

        // A null schedule item means the session is not on the user's schedule.
        ScheduleItem scheduleItem = ScheduleItem.scheduleItemForActivity(getDataModel());
        // Worked cases: with no schedule item the action is ADD_TO_SCHEDULE; an item whose status
        // is "pending_registration" also gives ADD_TO_SCHEDULE; an item with any other status
        // gives REMOVE_FROM_SCHEDULE.
        AvailableAction defaultAction = AvailableAction.ADD_TO_SCHEDULE;

        if (scheduleItem != null) {
            defaultAction = AvailableAction.REMOVE_FROM_SCHEDULE;
            if (ScheduleItem.RegistrationStatus.pending_registration.name().equals(scheduleItem.getRegistrationStatus())) {
                defaultAction = AvailableAction.ADD_TO_SCHEDULE;
            }
        }

        // Starts from the cached button state, so a button disabled earlier stays disabled here.
        boolean scheduleButtonDisabled = !sessionViewModel.getRelatedMainData().isScheduleButtonEnabled();

        // check if schedule item is pending registration or unregistration, disabled schedule button
        if (scheduleItem != null &&
                (ScheduleItem.RegistrationStatus.pending_registration.name().equals(scheduleItem.getRegistrationStatus()) ||
                        ScheduleItem.RegistrationStatus.pending_unregistration.name().equals(scheduleItem.getRegistrationStatus()))) {
            // Either pending state disables the button, whatever the cached value was.
            scheduleButtonDisabled = true;
        }

        // The first argument is true only when the action above resolved to REMOVE_FROM_SCHEDULE,
        // that is, when the session counts as scheduled.
        int capacityStatus = getDataModel().getCapacityStatus(defaultAction == AvailableAction.REMOVE_FROM_SCHEDULE,
                scheduleButtonDisabled, event.getSessionCapacityIntegrationEnabled(), User.getInstance());

        if (!Session.isSchedulingEnabled(event.isSessionSchedulingEnabled(), capacityStatus)) {
            // When Session.isSchedulingEnabled rejects the event flag and capacity status, no
            // schedule action is offered at all.
            defaultAction = AvailableAction.NO_AVAILABLE_ACTION;
        }

        sessionViewModel.getRelatedMainData().setAvailableScheduleAction(defaultAction);
        sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(!scheduleButtonDisabled);
        sessionViewModel.getRelatedMainData().setCapacityStatus(capacityStatus);

        // The main section binder shares the same SessionDetailMainSection object, so setter
        // changes made later show up after notifyItemChanged(0).
        dataBinders.add(new SessionMainSectionDataBinder(rawAdapter, this, sessionViewModel.getRelatedMainData()));

        // LiveQa section.
        if (ApplicationSettings.isFeatureEnabled("live_qa")) {
            // Created with empty text on purpose; updateLiveQAState sets the real title once the
            // state is known.
            liveQASectionHeaderBinder =
                    new SectionHeaderDataBinder(rawAdapter, "", R.id.sessionDetail_liveQA_title);
            dataBinders.add(liveQASectionHeaderBinder);
            liveQaDataBinder =
                    new LiveQADataBinder(rawAdapter, getOid(), null);
            dataBinders.add(liveQaDataBinder);
        }

        SectionHeaderDataBinder livePollBinder;
        SectionHeaderDataBinder surveyBinder;

        // Description / Bio
        if (sessionViewModel.getDescriptionData() == null) {
            // The description is wrapped once and cached in the ViewModel with the other sections.
            sessionViewModel.setDescriptionData(new ExpandableText(getDataModel().getSessionDescription()));
        }
        // An empty or null description text omits both the header and the body.
        if (!TextUtils.isEmpty(sessionViewModel.getDescriptionData().getText())) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_description_title),
                    R.id.sessionDetail_description_title));
            dataBinders.add(new DescriptiveTextDataBinder(rawAdapter, sessionViewModel.getDescriptionData()));
        }

        // Presenters
        if (sessionViewModel.getRelatedPresenters() == null) {
            sessionViewModel.setRelatedPresenters(buildPresenters());
        }
        if (!sessionViewModel.getRelatedPresenters().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_presenters_title),
                    R.id.sessionDetail_presenters_title));
            dataBinders.add(new PresenterDataBinder(rawAdapter, sessionViewModel.getRelatedPresenters()));
        }

        // Tags
        if (sessionViewModel.getRelatedTags() == null) {
            sessionViewModel.setRelatedTags(buildTags());
        }

        // The names of the session's tags are gathered here because the poll and survey queries
        // match on them.
        Set<String> tagNames = new HashSet<>(sessionViewModel.getRelatedTags().size());
        for (Tag tag : sessionViewModel.getRelatedTags()) {
            tagNames.add(tag.getName());
        }

        // Polls
        if (sessionViewModel.getRelatedPolls() == null) {
            // buildPolls returns an empty list when the event's POLL feature is off, and that
            // empty list is cached too.
            sessionViewModel.setRelatedPolls(buildPolls(tagNames, event));
        }
        if (!sessionViewModel.getRelatedPolls().isEmpty()) {
            livePollBinder = new SectionHeaderDataBinder(rawAdapter,
                    getString(R.string.session_detail_live_polls_title), R.id.sessionDetail_livePolls_title);
            dataBinders.add(livePollBinder);

            // When polls exist but are not yet available, a caption is shown. Poll testers get a
            // different message from other users.
            if (!getDataModel().isPollAvailable()) {
                String text;
                if (User.getInstance().isPollTester()) {
                    text = getString(R.string.session_detail_live_polls_tester_message);
                } else {
                    text = getString(R.string.session_detail_live_polls_not_available);
                }
                SimpleTextDataBinder sessionDetailHeaderBinder = new SimpleTextDataBinder(adapter, R.layout.session_detail_header_caption, R.id.session_detail_header_caption, text);
                dataBinders.add(sessionDetailHeaderBinder);
            }
            dataBinders.add(new SurveyPollDataBinder(rawAdapter, sessionViewModel.getRelatedPolls(), getDataModel()));

            String userOid = event == null ? "" : event.getOid();
            // The poll banner is type 0 and gets both start and end times; the survey banner below
            // is type 1 and gets only the end time.
            AlertBannerActions pollAlertBannerActions = new SurveyPollAlertBanner.Builder()
                    .eventOid(userOid)
                    .sessionOid(getDataModel().getOid())
                    .startDateTime(getDataModel().getStartDatetime())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(0)
                    .build();

            if (pollAlertBannerActions.shouldDisplay()) {
                AlertBannerDataBinder alertBannerBinderClosed = new AlertBannerDataBinder(
                        rawAdapter,
                        getString(R.string.session_detail_live_polls_call_to_action),
                        new SessionDetailFragmentClosure(this, livePollBinder, pollAlertBannerActions)
                );
                // Inserted directly below the main section. Example: the list [main, pollHeader,
                // ...] becomes [main, pollBanner, pollHeader, ...]. If the survey banner is also
                // inserted later, it takes index 1 and pushes the poll banner to index 2.
                dataBinders.add(1, alertBannerBinderClosed);
            }

        }

        // Surveys
        if (sessionViewModel.getRelatedSurveys() == null) {
            sessionViewModel.setRelatedSurveys(buildSurveys(tagNames, event));
        }
        if (!sessionViewModel.getRelatedSurveys().isEmpty()) {
            surveyBinder = new SectionHeaderDataBinder(rawAdapter,
                    getString(R.string.session_detail_surveys_title), R.id.sessionDetail_surveys_title);
            dataBinders.add(surveyBinder);
            dataBinders.add(new SurveyPollDataBinder(rawAdapter, sessionViewModel.getRelatedSurveys(), getDataModel()));

            // With no selected event, an empty string is passed as the event oid.
            String userOid = event == null ? "" : event.getOid();
            AlertBannerActions surveyAlertBannerActions = new SurveyPollAlertBanner.Builder()
                    .eventOid(userOid)
                    .sessionOid(getDataModel().getOid())
                    .endDateTime(getDataModel().getEndDatetime())
                    .type(1)
                    .build();

            if (surveyAlertBannerActions.shouldDisplay()) {
                AlertBannerDataBinder alertBannerBinder = new AlertBannerDataBinder(
                        rawAdapter,
                        getString(R.string.session_detail_surveys_call_to_action),
                        new SessionDetailFragmentClosure2(this, surveyBinder, surveyAlertBannerActions)
                );
                // Added after the poll banner at the same index, so when both banners display, the
                // survey banner comes first.
                dataBinders.add(1, alertBannerBinder);
            }
        }

        // Subsessions
        if (sessionViewModel.getRelatedSubsessions() == null) {
            sessionViewModel.setRelatedSubsessions(buildSubsessions());
        }
        if (!sessionViewModel.getRelatedSubsessions().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_subsessions_title),
                    R.id.sessionDetail_subsessions_title));
            dataBinders.add(new SessionRowDataBinder(rawAdapter, sessionViewModel.getRelatedSubsessions()));
        }

        // Photos
        if (sessionViewModel.getRelatedPhotos() == null || !sessionViewModel.getRelatedPhotos().isPlannerPhotosLoaded()) {
            if(sessionViewModel.getRelatedPhotos() == null) {
                sessionViewModel.setRelatedPhotos(new DetailPhotosModel());
            }
            sessionViewModel.getRelatedPhotos().setPlannerCreatedPhotos(buildPlannerCreatedPhotos());
        }
        // The callback is set again on every build because the retained model may outlive the
        // fragment instance that set it before.
        sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);

        // The section can appear with no planner photos when social sharing and My Stuff are both
        // enabled, leaving room for user uploads.
        if (sessionViewModel.getRelatedPhotos().plannerPhotosCount() > 0 ||
                (isSocialSharingEnabledForEvent() && new OpenedEvent().isMyStuffEnabled())) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_photos_title),
                    R.id.sessionDetail_photos_title));
            photoDataBinder = new SessionPhotoDataBinder(rawAdapter, sessionViewModel.getRelatedPhotos(), "activities",
                    getOid(), getActivity());
            dataBinders.add(photoDataBinder);
        }

        // Related sessions
        if (sessionViewModel.getRelatedSessions() == null) {
            sessionViewModel.setRelatedSessions(buildRelatedActivities());
        }
        if (!sessionViewModel.getRelatedSessions().isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_related_sessions_title),
                    R.id.sessionDetail_relatedSessions_title));
            dataBinders.add(new SessionRowDataBinder(rawAdapter, sessionViewModel.getRelatedSessions()));
        }

        // Documents
        List<Asset> documents = buildDocuments();
        if (!documents.isEmpty()) {
            dataBinders.add(new SectionHeaderDataBinder(rawAdapter, getString(R.string.session_detail_documents_title),
                    R.id.sessionDetail_documents_title));
            dataBinders.add(new DocsDataBinder(rawAdapter, documents));
        }

        // Tags
        if (sessionViewModel.getRelatedTags() != null && !sessionViewModel.getRelatedTags().isEmpty()) {
            dataBinders.add(new TagDataBinder(rawAdapter, sessionViewModel.getRelatedTags(), getSessionTagBaseUrl(),
                    getTableName(), localizationResIdHelper));
        }

        rawAdapter.addAllBinder(dataBinders);

        adapter = rawAdapter;
    }

    /**
     * Takes the JSON text of a live Q&A state response. Malformed JSON is logged and ignored, as
     * is a fragment that is no longer attached.
     */
    final void updateLiveQAState(@NonNull String stateJSON) {
        JSONObject jsonObject;

        try {
            /*
             * This fragment can be destroyed before the json parsing completes, so don't add
             * statements expecting an Activity to be attached after this (e.g. getActivity()).
             */
            if (!isAdded()) {
                return;
            }

            jsonObject = new JSONObject(stateJSON);

            SessionLiveQAState state = new SessionLiveQAState(jsonObject);

            // The binder is null when live_qa was off at build time. A disabled state leaves the
            // header text empty.
            if (liveQaDataBinder != null && state.isEnabled()) {
                liveQaDataBinder.updateLiveQaState(state);
                // Now that we know that Live Q&A is enabled, set a header.
                liveQASectionHeaderBinder.setText(getString(R.string.session_detail_live_q_a_title));

                // A full refresh, because both the header text and the Q&A body change.
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            CCLogger.error(TAG, "loadLiveQaState", "Unable to get json", e);
        } catch (IllegalStateException e) {
            // Thrown when getString is called after the fragment detached mid-call; this is logged
            // as a warning instead of crashing.
            CCLogger.warn(TAG, "loadLiveQaState",
                    "Activity might be destroyed - " + e.getMessage());
        }
    }

    /**
     * A static callback that holds no reference to the fragment. It rebroadcasts the JSON locally
     * under the action registered in registerBroadcastReceiverAndContentObserver, so only a
     * started fragment receives it.
     */
    @Instrumented
    public static class LiveQAStateCallback extends HttpDispatch.Callback {
        @Override
        public void onComplete(@NonNull HttpRequestDetails details,
                               @NonNull JsonHttpResult result,
                               final boolean isCancelled) {

            // Send out the broadcast with the data payload
            if (result.json != null) {
                // No broadcast is sent when the response has no JSON body, so the page keeps its
                // empty Live Q&A header.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.pelnenix.session.detail.liveQAStateChanged");
                // The JSON travels as a string extra and is parsed again in updateLiveQAState.
                broadcastIntent.putExtra("liveQAStateData", result.json.toString());
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(broadcastIntent);
            }
        }
    }

    private void loadLiveQaState() {
        // The callback is given as a class rather than a fragment-bound instance, so the request
        // holds no reference to this fragment.
        CompassHttpClient.getInstance()
                .get(getLiveQaStateUrl(), null, null)
                .dispatch(LiveQAStateCallback.class);
    }

    @NonNull
    private String getLiveQaStateUrl() {
        // The URL is the V3 live Q&A state endpoint with this session's oid appended as a path
        // segment.
        return new CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE)
                .appendPath(getOid())
                .toString();
    }

    @Override
    @Nullable
    protected String getDetailContentTitle() {
        if (getDataModel() != null) {
            return getDataModel().getName();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Camera image captured
            case 100:
                // Code 100 matches the camera request made in bottomButtonClicked. The share
                // dialog waits for onResume through the flag.
                if (getActivity() != null) {
                    launchPhotoSharingDialog = true;

                    imagePath = CameraHandler.getImage(getActivity(), resultCode, data);
                }
                break;
            // Live Q&A question submitted
            case 555:
                if (getView() != null) {
                    Snackbar.make(getView(), R.string.live_q_a_question_submitted, Snackbar.LENGTH_SHORT).show();
                }
                break;
            // Reminder dialog result
            case 9001:
                // Code 9001 is the target request code given to the reminder dialog. The extra
                // defaults to false when absent, and item 0 is the main section showing the
                // reminder state.
                if (getView() == null) return;
                boolean hasReminder = data.getBooleanExtra("CREATED_OR_UPDATED", false);
                if (sessionViewModel.getRelatedMainData() != null) {
                    sessionViewModel.getRelatedMainData().setHasReminder(hasReminder);
                    if(adapter != null) {
                        adapter.notifyItemChanged(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and released in onStop, so broadcasts and content changes are only
        // handled while the fragment is visible.
        registerBroadcastReceiverAndContentObserver();

        // Skipped when onCreate restored saved state, and only possible when hosted by a
        // GuideActivity.
        if (gameState.shouldRegisterPlayerAction() && getActivity() instanceof GuideActivity) {
            ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.VIEW_SESSION_DETAIL);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (launchPhotoSharingDialog) {
            // The flag is cleared before the dialog is shown, so a later resume does not open it
            // again.
            launchPhotoSharingDialog = false;
            showPhotoShareDialog(imagePath);
        }
    }

    /**
     * Shares the captured image as a PHOTO item attached to this session's table and oid.
     */
    private void showPhotoShareDialog(Uri imagePath) {
        SharedItem sharedItem = new SharedItem();
        sharedItem.setEntityTableName(getTableName());
        sharedItem.setEntityOid(getOid());
        sharedItem.setShareType(CompassItem.ShareType.PHOTO);
        sharedItem.setImagePath(imagePath);
        showShareDialog(sharedItem);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Matches the registration in onStart.
        unregisterBroadcastReceiverAndContentObserver();
    }

    /**
     * Build the main section data model for the current content.
     *
     * @return the built SessionDetailMainSection
     */
    @NonNull
    private SessionDetailMainSection buildMainSection() {
        // The image asset, track and parent may each be missing. The matching builder fields are
        // then null, except parentOid, which is copied straight from the model.
        Asset section_imageAsset = getDataModel().imageMainAsset();
        Track section_associatedTrack = Track.findFirstByOid(Track.class, getDataModel().getTrackOid());
        Session section_parent = SyncObject.findFirstByOid(Session.class, getDataModel().getParentSessionOid());

        boolean isSubsession = Session.isSubsession(getDataModel());
        boolean hasSubsessions = Session.hasSubsessions(getDataModel());
        boolean hasReminder = Reminder.reminderExistsFor(getDataModel());
        // Computed here as well, although buildOtherObjects overwrites the flag again on every
        // build.
        boolean isBookmarked = Bookmark.isBookmark(getTableName(), getOid());

        // The table name is the literal "activities", the same value getTableName returns.
        return new SessionDetailMainSection.Builder()
                .oid(getDataModel().getOid())
                .tableName("activities")
                .sessionName(getDataModel().getName())
                .time(DateUtility.formatDisplayableStartAndEndDate(getDataModel().getStartDatetime(),
                        getDataModel().getEndDatetime(), Event.getSelectedEventTimeZone(), true))
                .imageUrl(section_imageAsset != null ? section_imageAsset.getAssetUrl() : null)
                .locationName(getDataModel().getLocationName())
                .locationOid(getDataModel().getLocationOid())
                .parentName(section_parent != null ? section_parent.getName() : null)
                .parentOid(getDataModel().getParentSessionOid())
                .trackName(section_associatedTrack != null ? section_associatedTrack.getName() : null)
                .trackColor(section_associatedTrack != null ? section_associatedTrack.getColor() : null)
                .codeName(getDataModel().getSessionCode())
                .iconName(getDataModel().getIconName())
                .isSubsession(isSubsession)
                .hasSubsessions(hasSubsessions)
                .hasReminder(hasReminder)
                .isBookmarked(isBookmarked)
                .build();
    }

    /**
     * Gather a list of Presenter models for current content.
     *
     * @return the populated list of Presenter objects
     */
    @NonNull
    private List<Presenter> buildPresenters() {
        // Looks presenters up by the session's oid together with their related items.
        return Presenter.getPresentersForActivityWithRelatedItems(getDataModel().getOid());
    }

    /**
     * Returns a list of Survey models of Type POLL related
     * to this Session
     *
     * @param allTagNamesForThisSession Tag names to query against
     * @return surveys returned by that query
     */
    @NonNull
    private List<Survey> buildPolls(@NonNull Set<String> allTagNamesForThisSession, @NonNull Event event) {
        // Returns an immutable empty list when polls are off for the event. The caller caches it,
        // so turning the feature on later is not picked up while the ViewModel keeps it.
        if (!event.featureEnabled(Event.Feature.POLL)) {
            return Collections.emptyList();
        }

        return Survey.getRelatedSurveys(getDataModel(), allTagNamesForThisSession, Survey.SurveyType.POLLING);
    }

    @NonNull
    private List<Survey> buildSurveys(@NonNull Set<String> allTagNamesForThisSession, @NonNull Event event) {
        // The same feature gate as buildPolls, but for STANDARD surveys.
        if (!event.featureEnabled(Event.Feature.SURVEY)) {
            return Collections.emptyList();
        }

        return Survey.getRelatedSurveys(getDataModel(), allTagNamesForThisSession, Survey.SurveyType.STANDARD);
    }

    /**
     * Gather a list of Subsessions.
     *
     * @return the populated list of Session objects
     */
    @NonNull
    private List<SessionRow> buildSubsessions() {
        // Subsessions are rows whose SUBSESSION relation points at this session's oid.
        return SessionRow.getSessions(SessionRow.SessionType.SUBSESSION, getDataModel().getOid());
    }

    /**
     * Build a list of all related activities.
     *
     * @return list of all sessions that are marked as related to current content.
     */
    @NonNull
    private List<SessionRow> buildRelatedActivities() {
        // Rows marked as RELATED to this session's oid.
        return SessionRow.getSessions(SessionRow.SessionType.RELATED, getDataModel().getOid());
    }

    /**
     * Gather a list of the Assets related to Photos of the current content.
     *
     * @return list of the session's detail image Asset objects
     */
    @NonNull
    private List<Asset> buildPlannerCreatedPhotos() {
        // The session's detail images are the planner-created photos, as opposed to user uploads.
        return ((Session) getDataModel()).imageDetailAssets();
    }

    /**
     * Locate all document assets related to the current content.
     *
     * @return a list of Asset objects of type DOCUMENT
     */
    @NonNull
    private List<Asset> buildDocuments() {
        List<Asset> allDocAssets = new ArrayList<>();
        for (Asset asset : ((Session) getDataModel()).documentAssets()) {
            // The match is exact and case-sensitive, so only assets typed "DOCUMENT" are kept.
            if ("DOCUMENT".equals(asset.getAssetType())) {
                allDocAssets.add(asset);
            }
        }

        return allDocAssets;
    }

    /**
     * Gather the Tag models for current content's related table (activities).
     *
     * @return List of tag models
     */
    @NonNull
    private List<Tag> buildTags() {
        // Tags are sorted case-insensitively by name in the query itself.
        return Tag.getRelatedTagsForEntity("activities", getDataModel().getOid(), "name COLLATE NOCASE ASC");
    }

    /**
     * Register the broadcast receiver and a
     * {@link ContentObserver} for the selected event's Uri.
     */
    private void registerBroadcastReceiverAndContentObserver() {
        // The receiver listens for user, messaging, schedule, photo fetch and live Q&A actions.
        // The live Q&A action matches the one LiveQAStateCallback sends.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.userAddedToAttendeeList");
        filter.addAction("com.pelnenix.messagingChange");
        filter.addAction("com.pelnenix.userUpdated");
        filter.addAction("com.pelnenix.userChanged");
        filter.addAction("com.pelnenix.photo.shareFinished");
        filter.addAction("com.pelnenix.schedule.scheduleItemsChanged");
        filter.addAction("com.pelnenix.session.detail.liveQAStateChanged");
        filter.addAction("com.pelnenix.fetchPhotosFailed");
        filter.addAction("com.pelnenix.fetchPhotosFinished");

        // The receiver wraps this fragment; a new one replaces the field on each onStart.
        broadcastReceiver = new SessionDetailFragmentClosure3(this);
        // register broadcast receiver for observers
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                .registerReceiver(broadcastReceiver, filter);

        // Refresh the list when the event's content changes.
        contentObserver = buildContentObserver();

        Event event = Event.getSelectedEvent();

        // Without a selected event or observer, only the broadcast receiver is registered.
        if (event == null || contentObserver == null) {
            return;
        }

        Uri eventUri = AppContentProvider.getEventUri(event);

        if (eventUri == null || TextUtils.isEmpty(eventUri.toString())) {
            return;
        }

        // notifyForDescendants is false, so only changes reported for exactly the event URI
        // trigger a refresh.
        getActivity().getContentResolver().registerContentObserver(eventUri, false, contentObserver);
    }

    /**
     * Refresh the list when observed content changes.
     */
    private ContentObserver buildContentObserver() {
        // the list is refreshed on the main thread: the sync notifies from its own threads
        return new ContentObserver(new Handler(Looper.getMainLooper())) {

            @Override
            public void onChange(boolean selfChange) {
                // The one-argument form delegates to the two-argument form, so both refresh the
                // list the same way.
                this.onChange(selfChange, null);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                // Only the existing binders are redrawn; the sections are not rebuilt.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Unregister the broadcast receiver and the {@link ContentObserver}.
     */
    private void unregisterBroadcastReceiverAndContentObserver() {
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(broadcastReceiver);
            // Clearing the field makes a second stop skip unregistering the receiver.
            broadcastReceiver = null;
        }
        // Removes the observer added in registerBroadcastReceiverAndContentObserver.
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Fetch users photos from Social Sharing API
     *
     * @param force forces the refresh of the user's photos
     */
    final void fetchUserGeneratedPhotos(boolean force) {
        // A non-forced call with user photos already loaded only redisplays them.
        if (!force && sessionViewModel.getRelatedPhotos().isUserPhotosLoaded()) {
            populatePhotos();
            return;
        } else if (!NetworkAvailabilityCheck.isNetworkAvailable()) {
            Event event = Event.getSelectedEvent();

            // This handles the network disconnection message if they've already got photos
            if (sessionViewModel.getRelatedPhotos().plannerPhotosCount() > 0 &&
                    getActivity() != null && event != null
                    && !PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(
                    event.getOid(), "photosDialog")) {

                SimpleAlertDialogBuilder.showSingleButtonDialog(
                        getActivity(), R.string.universal_connection_failure,
                        R.string.detail_user_photo_fetching_error_message,
                        R.string.universal_ok);
                PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(
                        event.getOid(), "photosDialog", true);
            }
        } else {
            if (photoDataBinder != null) {
                // The binder shows a loading state until populatePhotos clears it.
                photoDataBinder.setLoading(true);
            }
            if (AuthenticationHelper.isAuthenticated() && isSocialSharingEnabledForEvent()) {
                // User photos are cleared before the fetch, so stale ones do not show next to the
                // new results.
                sessionViewModel.getRelatedPhotos().clearUserCreatedPhotos();
                // Fetch the photos
                photosFetcher = new SessionUserPhotosFetcher();
                photosFetcher.fetchPhotosFor(getOid());
            } else {
                // Not signed in, or sharing disabled: only the planner photos are shown, and the
                // loading state is cleared.
                populatePhotos();
            }
        }
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    protected String setupTitleBarText() {
        // Without an activity no title can be set, and null is returned.
        if (getActivity() == null) {
            return null;
        }
        String title = getDataModel() != null ? getDataModel().getName() : "";
        getActivity().setTitle(title);
        return title;
    }

    @Override
    public void bottomButtonClicked(int button) {
        boolean addToSchedule;

        switch (button) {
            // Notes
            case 0:
                // Notes open only when actionRedirected returns false for the NOTE action.
                if (!actionRedirected(SyncableAction.NOTE)) {
                    showDetailEditNotesFragment();
                }
                break;
            // Bookmark
            case 3:
                // Bookmarks toggle directly when signed in or when the loginToSyncBookmarks
                // setting is on. Otherwise an optional login dialog of type 0 is shown, and
                // ignoring it toggles the bookmark in onOptionalLoginIgnored.
                if (AuthenticationHelper.isAuthenticated() ||
                        AppSetting.settingEnabledForKey("loginToSyncBookmarks")) {
                    handleToggleBookmark();
                } else {
                    showLoginOptionDialog("loginToSyncBookmarks", 0);
                }
                break;
            // Schedule
            case 2:
                if (getDataModel() == null) {
                    return;
                }
                // The button is disabled before the request starts, so a second tap cannot send
                // another scheduling request.
                sessionViewModel.getRelatedMainData().setIsScheduleButtonEnabled(false);
                if (sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.ADD_TO_SCHEDULE) {
                    if (getActivity() instanceof GuideActivity) {
                        ((GuideActivity) getActivity()).registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
                    }
                }

                // Read after the player action was registered; ADD_TO_SCHEDULE means add, and any
                // other action means remove.
                addToSchedule = sessionViewModel.getRelatedMainData().getAvailableScheduleAction() == AvailableAction.ADD_TO_SCHEDULE;

                final Event event = Event.getSelectedEvent();
                if (event != null) {
                    // The session_capacity feature flag picks between the capacity-aware handler
                    // and the legacy one; with no selected event, nothing is sent.
                    if (ApplicationSettings.isFeatureEnabled("session_capacity")) {
                        SessionRequirements.handleSessionSchedulingRequest(event.getOid(), getDataModel(), addToSchedule,
                                TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    } else {
                        SessionRequirements.handleSessionSchedulingRequestLegacy(event.getOid(), getDataModel(), addToSchedule,
                                TrackedParameterContext.ACTION_CONTEXT_DETAIL);
                    }
                }
                break;
            // Reminder
            case 1:
                SessionDetailReminderDialogFrag dialogFragment = new SessionDetailReminderDialogFrag();
                // Setting this fragment as target with code 9001 routes the dialog's result to the
                // 9001 case in onActivityResult.
                dialogFragment.setTargetFragment(this, 9001);
                dialogFragment.setRemindable(getDataModel());
                dialogFragment.show(getFragmentManager(), "SESSION_DETAIL_REMINDER_DIALOG_TAG");
                break;
            // Photo
            case 4:
                // Logged before the redirect check, so it is recorded even when the camera does
                // not open.
                AnalyticsEngine.logDetailPageMetrics(TrackedActionType.EVENT_PHOTO_TAKEN, getTableName(), getOid());
                if (!actionRedirected(SyncableAction.PHOTO)) {
                    CameraHandler.openCamera(getActivity(), new CameraHandler.CameraIntentListener() {
                        @Override
                        public void onIntentResolved(@Nullable Intent imageCaptureIntent) {
                            if (imageCaptureIntent != null) {
                                // Code 100 matches the camera case in onActivityResult. A null
                                // intent means no camera could be resolved, and nothing starts.
                                startActivityForResult(imageCaptureIntent, 100);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onOptionalLoginIgnored(@NonNull AlertDialogFragment alertDialog) {
        Bundle extras = alertDialog.getArguments();
        if (extras == null) {
            return;
        }

        // Type 0 is the bookmark login prompt sent from bottomButtonClicked.
        int dialogType = extras.getInt("optionalLoginDialogType");
        switch (dialogType) {
            // Bookmark optional login
            case 0:
                handleToggleBookmark();
                break;
            default:
                break;
        }
    }

    private void handleToggleBookmark() {
        if (sessionViewModel.getRelatedMainData() == null) {
            return;
        }
        // An optimistic toggle: the UI flag flips at once while the helper saves the change
        // asynchronously.
        boolean isBookmark = !sessionViewModel.getRelatedMainData().isBookmarked();
        bookmarkHelper.toggleBookmarkSingleAsync(getTableName(), getOid(), isBookmark);
        sessionViewModel.getRelatedMainData().setIsBookmarked(isBookmark);
        // Assumes the adapter exists, which holds once buildOtherObjects has run with a data
        // model.
        adapter.notifyItemChanged(0);
    }

    /**
     * Receives the user photos from a completed fetch and shows them together with the planner
     * photos.
     */
    public void photosFinishedDownloading(@NonNull List<Asset> userCreatedPhotos) {
        // Allow the offline photos dialog to show again
        Event event = Event.getSelectedEvent();
        if (event != null) {
            // A successful download allows the offline photo dialog to show again for this event.
            PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(
                    event.getOid(),
                    "photosDialog",
                    false);
        }

        if (sessionViewModel.getRelatedPhotos() == null) {
            sessionViewModel.setRelatedPhotos(new DetailPhotosModel());
            // A newly created model needs the callback here, since buildOtherObjects set it only
            // on the earlier model.
            sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);
        }

        // Set the user Created Photos
        sessionViewModel.getRelatedPhotos().setUserCreatedPhotos(userCreatedPhotos);

        populatePhotos();
    }

    /**
     * On failure the planner photos are kept and the user photo list is emptied before
     * redisplaying.
     */
    public void photosFinishedDownloadingWithError(String errorMessage) {
        CCLogger.error(TAG, "photosFinishedDownloadingWithError", errorMessage);

        if (sessionViewModel.getRelatedPhotos() == null) {
            sessionViewModel.setRelatedPhotos(new DetailPhotosModel());
            sessionViewModel.getRelatedPhotos().setSessionDetailMainCallback(this);
        } else {
            sessionViewModel.getRelatedPhotos().setUserCreatedPhotos(Collections.emptyList());
        }

        populatePhotos();
    }

    private void populatePhotos() {
        // Does nothing when the photo section was not built; otherwise it ends the loading state
        // and rebinds the photos.
        if (photoDataBinder != null) {
            photoDataBinder.setLoading(false);
            photoDataBinder.setPhotos(sessionViewModel.getRelatedPhotos());
        }
    }

    /* Start analytics logging */
    @Override
    protected void logPageViewedMetric() {
        super.logPageViewedMetric();
        String sessionExternalRef = null;
        String sessionExternalSource = null;
        if (getDataModel() != null) {
            sessionExternalRef = getDataModel().getExternalRef();
            sessionExternalSource = getDataModel().getExternalSource();
        }
        // Tracked under the "activity" type with the session's external reference and source, both
        // null when there is no data model.
        CCPageViewFact.track("activity", getOid(),
                sessionExternalRef, sessionExternalSource);
    }
    /* End analytics logging */

    @NonNull
    private String getSessionTagBaseUrl() {
        // The %s receives a tag oid when a tag is tapped, and each page of results is limited to
        // 20.
        return "nx://activities/?tag_oid=%s&queryPageSize=20";
    }

    @Override
    @NonNull
    protected String getTableName() {
        // The table name used for bookmarks, sharing, analytics and notifications of this page.
        return "activities";
    }
}
