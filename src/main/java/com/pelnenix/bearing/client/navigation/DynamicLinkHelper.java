package com.pelnenix.bearing.client.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.navigation.access.NavigationHelper;

/**
 * Opens a link that is made for the logged-in user (such as a survey hub that requires a login): a user who is
 * not logged in is sent to the login screen first, which opens the link once they are.
 */
public class DynamicLinkHelper {

    public static void navigateToUrl(@NonNull Context context, @NonNull String url) {
        if (AuthenticationHelper.isAuthenticated()) {
            NavigationHelper.navigateToUrl(context, url);
        } else {
            AuthenticationHelper.redirectActivityToLoginPage(context, url);
        }
    }
}
