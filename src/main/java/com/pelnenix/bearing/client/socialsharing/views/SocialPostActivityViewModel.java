/*
 * Backs the post composer. It holds the typed text, the photo fragment's view model and the entity
 * the post refers to, and exposes bindable values for the character counter and submit button.
 * Text and fragment updates raise property-change events so that bound views recompute those
 * values. When the share button is tapped, it builds a SharedItem for the in-app network, hands it
 * to SocialSharingHandler, records an analytics fact and closes the hosting activity.
 */
package com.pelnenix.bearing.client.socialsharing.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.analytics.CCAnalyticsExtentions;
import com.pelnenix.bearing.analytics.facts.CCUserActionFact;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.client.model.SocialNetwork;
import com.pelnenix.bearing.client.socialsharing.callbacks.SocialPostCallback;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialNetworkSelectionHandler;
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler;
import com.pelnenix.bearing.client.socialsharing.models.SharedItem;

public class SocialPostActivityViewModel extends BaseObservable {
    private String text;
    private SocialPostPhotoFragmentViewModel fragmentViewModel;
    private int charCountLimit;
    private String entityTableName;
    private String entityOid;
    private String metricsContext;

    public SocialPostActivityViewModel(int charCountLimit, String metricsContext) {
        this.charCountLimit = charCountLimit;
        this.metricsContext = metricsContext;
    }

    /**
     * A photo makes this a PHOTO share carrying the fragment's URI and thumbnail; otherwise it is
     * an ENTITY share. Each call builds a new item and a new selection holding only the COMPASS
     * network name, upper-cased with the server locale.
     */
    public SharedItem getSharedItem() {
        SocialNetworkSelectionHandler socialNetworkSelection = new SocialNetworkSelectionHandler();
        socialNetworkSelection.addNetwork(SocialNetwork.COMPASS.name().toUpperCase(ApplicationDelegate.SERVER_LOCALE));
        SharedItem sharedItem;
        if (hasPhoto()) {
            sharedItem = SharedItem.build(CompassItem.ShareType.PHOTO);
            sharedItem.setImagePath(getPhotoUri());
            sharedItem.setImageThumbnail(getThumbnail());
        } else {
            sharedItem = SharedItem.build(CompassItem.ShareType.ENTITY);
        }
        sharedItem.setSocialNetworkSelection(socialNetworkSelection);
        sharedItem.setMessage(getText());
        sharedItem.setEntityTableName(entityTableName);
        sharedItem.setEntityOid(entityOid);
        return sharedItem;
    }

    public void setFragmentViewModel(SocialPostPhotoFragmentViewModel fragmentViewModel) {
        this.fragmentViewModel = fragmentViewModel;
        notifySubmitButtonChanged();
    }

    public SocialPostPhotoFragmentViewModel getFragmentViewModel() {
        return fragmentViewModel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Skipping equal text avoids redundant change events. TextUtils.equals treats two nulls as
        // equal.
        if(!TextUtils.equals(text, this.text)) {
            this.text = text;
            notifyCharCountChanged();
            notifySubmitButtonChanged();
        }
    }

    public void setEntityTableName(String entityTableName) {
		this.entityTableName = entityTableName;
	}
    
    public void setEntityOid(String entityOid) {
		this.entityOid = entityOid;
	}

    @Bindable
    public int getCharCountTextColor() {
        // Zero remaining characters still shows in the normal grey; only a negative count turns
        // red.
        return getCharCount() >= 0 ? R.color.cc_medium_dark_grey : R.color.cc_error_red;
    }

    @Bindable
    public boolean isSubmitButtonEnabled() {
        // Example: with a limit of 10, empty text plus a photo enables posting. Eleven characters
        // gives a count of -1 and disables posting even when a photo is present.
        return (hasText() || hasPhoto()) && !textExceedsLimit();
    }

    @Bindable
    public int getSubmitButtonBackgroundColor() {
        return isSubmitButtonEnabled() ? R.color.list_section_header_base : R.color.session_detail_checkin_disabled;
    }

    @Bindable
    public int getSubmitButtonTextColor() {
        return isSubmitButtonEnabled() ? R.color.list_section_header_text : R.color.session_detail_checked_in_text;
    }

    private Uri getPhotoUri() {
        return fragmentViewModel.getUri();
    }

    private Bitmap getThumbnail() {
        return fragmentViewModel.getThumbnail();
    }

    private boolean hasPhoto() {
        // Needs both a fragment view model and a URI inside it, so until the fragment reports its
        // state there is no photo.
        return fragmentViewModel != null && fragmentViewModel.getUri() != null;
    }

    private boolean hasText() {
        return !TextUtils.isEmpty(text);
    }

    @Bindable
    public int getCharCount() {
        // Null text counts as zero characters, so the count starts at the full limit.
        int textCount = text != null ? text.length() : 0;
        return charCountLimit - textCount;
    }

    private boolean textExceedsLimit() {
        return getCharCount() < 0;
    }

    // Data binding property ids of the char count properties
    private void notifyCharCountChanged() {
        notifyPropertyChanged(28);
        notifyPropertyChanged(35);
    }

    // Data binding property ids of the submit button properties
    private void notifySubmitButtonChanged() {
        notifyPropertyChanged(11);
        notifyPropertyChanged(7);
        notifyPropertyChanged(22);
    }

    public void onShareButtonClicked(Context context) {
        // Sharing runs before the activity finishes, so the item is built from the current text
        // and photo.
        share(metricsContext);
        // Unwrap the base context if necessary.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private void share(String metricsContext) {
        // Reads the fragment view model without a null check, so it must have been set through
        // setFragmentViewModel before sharing.
        SocialPostCallback socialPostCallback = new SocialPostCallback(getFragmentViewModel().hasPhoto());
        new SocialSharingHandler().share(getSharedItem(), socialPostCallback, metricsContext);
        // The analytics supplier builds its own SharedItem only to read the entity oid.
        CCAnalyticsExtentions.trackFact(() -> new CCUserActionFact("share", "post", "post", "list", getSharedItem().getEntityOid(), null, null));
    }
}
