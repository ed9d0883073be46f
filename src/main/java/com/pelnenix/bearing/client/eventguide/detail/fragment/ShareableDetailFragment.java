/*
 * Base for detail fragments whose item can be shared. Whether sharing is allowed is decided in
 * buildOtherObjects, from SocialSharingHandler on a fresh start or from the saved state after
 * recreation, and the share menu item appears only when that flag and OpenedEvent's all-social
 * check are both true. Choosing it either opens a three-option dialog (in-app post, email, other
 * apps) when the selected event has external sharing, or goes straight to the in-app post screen.
 * After data loading finishes the flag is cleared if the data model is gone, and the menu is
 * rebuilt.
 */
package com.pelnenix.bearing.client.eventguide.detail.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.AnalyticsEngine;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCUserActionFact;
import com.pelnenix.bearing.client.eventguide.detail.SyncableAction;
import com.pelnenix.bearing.client.eventguide.dialog.ListDialogFragment;
import com.pelnenix.bearing.client.global.controller.BaseGameActivity;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.OpenedEvent;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.util.analytics.TrackedActionType;
import com.pelnenix.util.analytics.TrackedParameterContext;
import com.pelnenix.util.analytics.TrackedParameterMap;
import com.pelnenix.util.analytics.TrackedParameterType;
import com.pelnenix.util.analytics.TrackedParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * T is the synced model type passed through to DetailFragment.
 */
public abstract class ShareableDetailFragment<T extends SyncObject> extends DetailFragment<T> {

    /**
     * Saved under "social_sharing_state" so a recreated fragment keeps the decision made at first
     * creation.
     */
    private boolean isSocialSharingEnabledForEvent;
    /**
     * Created in onCreate and used only by openAppChooser, so app sharing relies on onCreate
     * having run.
     */
    private SocialSharingHandler socialSharingHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the fragment was recreated, and a share dialog still attached
        // needs its click delegate set again.
        if (savedInstanceState != null) {
            restoreDialogFragmentListeners();
        }
        socialSharingHandler = new SocialSharingHandler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        final OpenedEvent openedEvent = new OpenedEvent();
        // A new OpenedEvent is created on each menu build, so the all-social check reflects its
        // state at that moment.
        if(isSocialSharingEnabledForEvent && openedEvent.isAllSocialEnabled()) {
            inflater.inflate(R.menu.detail_fragment_shared, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the share item is consumed here; every other item goes to the superclass.
        if (id == R.id.action_share) {
            onShare();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected boolean isSocialSharingEnabledForEvent() {
        return isSocialSharingEnabledForEvent;
    }

    private void onShare() {
        Event event = Event.getSelectedEvent();
        // With no selected event, tapping share does nothing.
        if (event == null) {
            return;
        }
        if (event.featureEnabled(Event.Feature.EXTERNAL_SHARING)) {
            final ListDialogFragment.ListDialogOnClickListenerDelegate dialogDelegate = getDialogListItemOnClickListenerDelegate();
            final ListDialogFragment dialog = ListDialogFragment.buildDialog(R.string.detail_page_share_title, R.array.social_share_options, ListDialogFragment.ChoiceMode.NONE);
            dialog.setDialogOnClickDelegate(dialogDelegate);
            dialog.show(getFragmentManager());
        } else {
            // Without external sharing the option dialog is skipped and the item is shared as an
            // ENTITY to the in-app post screen.
            final SharedItem sharedItem = SharedItem.build(getTableName(), getOid(), CompassItem.ShareType.ENTITY);
            showShareDialog(sharedItem);
        }
    }


    protected void showShareDialog(SharedItem sharedItem) {
        // Returns without opening anything when actionRedirected reports the share action as
        // redirected.
        if(actionRedirected(SyncableAction.SHARE_TO_COMPASS_ITEM)) {
            return;
        }
        CompassUriBuilder builder = new CompassUriBuilder();
        builder.encodedPath("nx://socialpost");
        final String photoShareUri = builder.toString();
        final Intent photoShareIntent = (new IntentBuilder()).buildBaseActivityIntentFromNxUrl(getActivity(), photoShareUri);
        photoShareIntent.putExtra("entity_table_name", sharedItem.getEntityTableName());
        photoShareIntent.putExtra("entity_oid", sharedItem.getEntityOid());
        photoShareIntent.putExtra("photo_uri", sharedItem.getImagePath());
        photoShareIntent.putExtra(TrackedParameterType.ACTION_CONTEXT.toString(), TrackedParameterContext.ACTION_CONTEXT_DETAIL.toString());
        startActivity(photoShareIntent);
    }

    private void restoreDialogFragmentListeners() {
        // Looks up a dialog by the "alertDialog" tag; if none is found, or it is another fragment
        // type, nothing is set.
        final Fragment frag = getFragmentManager().findFragmentByTag("alertDialog");
        if (frag instanceof ListDialogFragment) {
            ((ListDialogFragment) frag).setDialogOnClickDelegate(getDialogListItemOnClickListenerDelegate());
        }
    }

    /**
     * Protected so subclasses can supply their own delegate; both the share dialog and restored
     * dialogs take it from here.
     */
    protected ListDialogFragment.ListDialogOnClickListenerDelegate getDialogListItemOnClickListenerDelegate() {
        return createListener();
    }

    protected void sendEmailIntent() {
        final Event event = Event.getSelectedEvent();
        if (event == null) {
            return;
        }
        final String detailPageLink = CompassUriBuilder.buildOEGDetailPageUrl(getTableName(), getOid());
        final String subject = String.format(getString(R.string.social_share_email_subject), event.getName());
        // For example, a title "Keynote" gives an anchor whose text is "Keynote" and whose href is
        // the detail page link.
        final String link = "<a href=\"" + detailPageLink + "\">" + getDetailContentTitle() + "</a>";
        // The body holds the formatted text with the HTML link, two line breaks, then the bare
        // URL, so the link is still present in plain form.
        final String body = String.format(getString(R.string.social_share_email_body), link)
                + "<br><br>" + detailPageLink;

        final String chooserTitle = getString(R.string.universal_action_chooser);
        final Intent emailShareIntent = (new IntentBuilder()).getEmailShareIntent(chooserTitle, subject, body);
        startActivity(emailShareIntent);
        // Logged right after the email chooser is started, not after the user actually sends.
        logShareViaEmail();
    }

    private void logShareViaEmail() {
        final TrackedParameterMap parametersMap = new TrackedParameterMap();
        parametersMap.put(TrackedParameterType.ACTION, TrackedParameterValue.EVENT_SOCIAL_ACTION_SHARE);
        parametersMap.put(TrackedParameterType.ENTITY_TABLE_NAME, getTableName());
        parametersMap.put(TrackedParameterType.ENTITY_RECORD_OID, getOid());
        // The network parameter is a list even though it holds a single value, the email provider.
        ArrayList<String> networks = new ArrayList<String>(1);
        networks.add(TrackedParameterValue.AUTH_PROVIDER_EMAIL.toString());
        parametersMap.put(TrackedParameterType.NETWORK, networks);

        AnalyticsEngine.logAction(TrackedActionType.EVENT_SOCIAL_ACTION, parametersMap);

        // The fact is built in a lambda, so the table name and oid are read when the fact is
        // created.
        CCAnalyticsExtentions.trackFact(() -> new CCUserActionFact("share", "email",
                getTableName(), "detail", getOid(), null, null));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("social_sharing_state", isSocialSharingEnabledForEvent);
    }

    @Override
    protected void buildOtherObjects(Bundle savedInstanceState) {
        if(savedInstanceState == null) {
            // On a fresh start sharing is enabled unless SocialSharingHandler reports sharing
            // disabled or the user blocked.
            isSocialSharingEnabledForEvent = !SocialSharingHandler.isSharingDisabledOrUserBlocked();
        } else {
            isSocialSharingEnabledForEvent = savedInstanceState.getBoolean("social_sharing_state");
        }
    }

    @Override
    protected void onFinishFetchingAllRelatedObjects() {
        // Skipped when the fragment is detached, since there is no activity whose menu could be
        // rebuilt.
        if (getActivity() != null) {
            // If the data model has been removed, then the data is no longer valid
            if (getDataModel() == null) {
                isSocialSharingEnabledForEvent = false;
            }
            // Rebuilding the menu reruns onCreateOptionsMenu, which drops the share item once the
            // flag has been cleared.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void onShareWithApps(final String uri, final Map<String, String> shareUriTrackingParamsMap) {
        // A player action broadcast goes out before the chooser opens, even if the user then
        // cancels the chooser.
        BaseGameActivity.triggerPlayerActionViaBroadcast(PlayerAction.TriggerName.SOCIAL_SHARE);
        openAppChooser(uri, shareUriTrackingParamsMap);
    }

    private void openAppChooser(String url, Map<String, String> trackingParams) {
        startActivity(socialSharingHandler.getAppChooserShareIntent(getString(R.string.detail_page_share_social_share), url, trackingParams));
    }

    private ListDialogFragment.ListDialogOnClickListenerDelegate createListener() {
        return new ListDialogFragment.ListDialogOnClickListenerDelegate() {
            @Override
            public void doSingleChoiceClick(ListDialogFragment listDialogFragment, int item) {
                // Indexes 0 to 2 are positions in R.array.social_share_options; any other index
                // does nothing.
                switch (item) {
                    case 0:
                        SharedItem sharedItem = SharedItem.build(getTableName(), getOid(), CompassItem.ShareType.ENTITY);
                        showShareDialog(sharedItem);
                        break;
                    case 1:
                        sendEmailIntent();
                        break;
                    case 2:
                        // The URL and the tracking map carry the same table name and oid, plus the
                        // detail action context, to the app chooser intent.
                        final String url = CompassUriBuilder.buildOEGDetailPageUrl(getTableName(), getOid());
                        final Map<String,String> trackingParams = new HashMap<>();
                        trackingParams.put(TrackedParameterType.ENTITY_TABLE_NAME.toString(), getTableName());
                        trackingParams.put(TrackedParameterType.ENTITY_RECORD_OID.toString(), getOid());
                        trackingParams.put(TrackedParameterType.ACTION_CONTEXT.toString(), TrackedParameterContext.ACTION_CONTEXT_DETAIL.toString());
                        onShareWithApps(url, trackingParams);
                        break;
                }
            }
        };
    }
}
