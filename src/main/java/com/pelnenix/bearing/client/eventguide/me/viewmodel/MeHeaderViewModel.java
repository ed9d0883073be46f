package com.pelnenix.bearing.client.eventguide.me.viewmodel;

import android.content.Context;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.BindingAdapter;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.pelnenix.view.RoundedLoadableImageView;

/**
 * ViewModel for the 'Me' tab's profile header: the logged-in user's photo and name, or a log-in prompt when
 * nobody is logged in. Call {@link #notifyChange()} when the user logs in or out or is updated.
 */
public class MeHeaderViewModel extends BaseObservable {

    @Bindable
    public String getUserIconUrl() {
        return AuthenticationHelper.isAuthenticated() ? User.getInstance().getUserIconUrl() : null;
    }

    public String getDisplayText(Context context) {
        if (AuthenticationHelper.isAuthenticated()) {
            return User.getInstance().displayName();
        }
        return context.getString(R.string.universal_login_action);
    }

    @BindingAdapter("userIconUrl")
    public static void loadIcon(RoundedLoadableImageView imageView, String userIconUrl) {
        ImageLoader.loadImage(imageView, userIconUrl, new ImageLoader.Options() {{
            this.placeHolderId = R.drawable.default_avatar_round_big;
            this.errorImageId = R.drawable.default_avatar_round_big;
        }});
    }
}
