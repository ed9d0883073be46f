/*
 * Posts a CompassItem to the shares URL when a user is signed in and an event is selected, and
 * reports the start and any refusal through the caller's HttpClientResultCallback.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.global.service.HubError
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback
import com.pelnenix.util.CCLogger

import org.json.JSONObject

fun add(item: CompassItem?, shareCallback: HttpClientResultCallback<Any?>) {
    val selectedEventOid = Event.getSelectedEventOid()
    if (AuthenticationHelper.isAuthenticated() && selectedEventOid != null) {
        shareCallback.didStartRequest()
        val url = CompassUriBuilder(CompassUriBuilder.UrlType.V3_SHARES_URL).toString()
        val jsonObj = JSONObject()
        // This object is sent as the request context, and SharesHubHandlerCallback reads hadPhoto
        // back from it; the flag is true only for a PHOTO share.
        jsonObj.put("hadPhoto", CompassItem.ShareType.PHOTO.name == item?.shareType)
        val handler = CompassHttpClient.getInstance().post(url, item?.syncable, jsonObj)
        handler.retryable<Any>(selectedEventOid).dispatch(SharesHubHandlerCallback::class.java)
    } else if (item != null) {
        val e = HubError()
        e.statusCode = HubError.HubErrorCode.UNAUTHORIZED_REQUEST
        shareCallback.didFinishWithError(e)
        CCLogger.warn("SharesHubHandler", "add", "could not add compass item.  user is not logged in! compassItem = $item")
    }
}
