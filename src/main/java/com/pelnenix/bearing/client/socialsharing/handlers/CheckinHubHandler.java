/*
 * Sends a check-in item to the version-3 check-in endpoint through a CompassHubHandler, but only
 * for a signed-in user.
 */
package com.pelnenix.bearing.client.socialsharing.handlers;

import com.pelnenix.bearing.client.account.AuthenticationHelper;
import com.pelnenix.bearing.client.global.service.CompassUriBuilder;
import com.pelnenix.bearing.client.model.CompassItem;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.queue.CompassHubHandler;
import com.pelnenix.util.CCLogger;

public class CheckinHubHandler {

    public static final String TAG = CheckinHubHandler.class.getSimpleName();

    private CompassHubHandler handler = new CompassHubHandler();
    /**
     * Without a login the request is dropped and the delegate is never called; the warning is
     * logged only for a non-null item, so a null item passes silently.
     */
    public void add(CompassItem compassItem, HttpClientResultCallback delegate) {
        if (AuthenticationHelper.isAuthenticated()) {
            CompassUriBuilder builder = new CompassUriBuilder(CompassUriBuilder.UrlType.V3_CHECKIN_URL);
            String url = builder.toString();

            handler.doCreate(url, compassItem, delegate);
        } else if (compassItem != null) {
            CCLogger.warn(TAG, "add", "could not add compass item.  user is not logged in! compassItem=" + compassItem);
        }
    }
}
