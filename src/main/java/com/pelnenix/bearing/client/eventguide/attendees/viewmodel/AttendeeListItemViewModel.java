/*
 * A data-binding model for one attendee row: the layout reads its getters, and the static binding
 * adapter loads the avatar for the "avatarImageUrl" attribute.
 */
package com.pelnenix.bearing.client.eventguide.attendees.viewmodel;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.Attendee;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;

/**
 * One attendee row of a list: name, job title, organization and avatar.
 */
public class AttendeeListItemViewModel {
    public Attendee attendee;

    public static AttendeeListItemViewModel newInstance(Attendee attendee) {
        AttendeeListItemViewModel vm = new AttendeeListItemViewModel();
        vm.attendee = attendee;
        return vm;
    }

    public String getAttendeeName() {
        return attendee.getUserFriendlyReadableName(200);
    }

    /**
     * Works for any bound text: null or empty hides the view so the row leaves no blank line, and
     * any other text shows it.
     */
    public int getTextViewVisibility(String value) {
        if (TextUtils.isEmpty(value)) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }

    @BindingAdapter("avatarImageUrl")
    public static void loadAvatarImage(RoundedLoadableImageView imageView, String avatarImageUrl) {
        // The options' placeholder is set to the default contact avatar.
        ImageLoader.loadImage(imageView, avatarImageUrl, new ImageLoader.Options() {{
            this.placeHolderId = R.drawable.default_contact_avatar;
        }});
    }
}
