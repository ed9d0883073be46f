/*
 * Sends CompassItem changes to the server through CompassHttpClient, building each URL from the
 * item's urlType and appending the item's oid for update and delete. Each request gets the
 * selected event oid through retryable and is then dispatched with a callback class that handles
 * the reply: UpdateAddedCompassItemCallback after a post, CleanUpUpdatedCompassItemCallback after
 * a put, and none after a delete.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.urlType
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.util.CCLogger

class NotesSharingHubHandler {

    companion object{
        /**
         * Send the CompassItem to the server.
         *
         * @param compassItem The item to send up.  *Must be* of type CompassItem
         */
        @JvmStatic
        fun add(compassItem: CompassItem){
            // Without a signed-in user nothing is sent and only a warning is logged, whereas
            // deleteItem makes no such check.
            if(AuthenticationHelper.isAuthenticated()) {

                val url = CompassUriBuilder(compassItem.urlType).toString()

                // The item's syncable form is the request body, and no context object is attached,
                // unlike the share post in SharesHubHandler.
                val httpHandler = CompassHttpClient.getInstance().post(url, compassItem.syncable, null)
                httpHandler.retryable<Any>(Event.getSelectedEventOid()).dispatch(UpdateAddedCompassItemCallback::class.java)

            } else {
                CCLogger.warn(TAG, "add", "could not add compass item.  user is not logged in! compassItem=$compassItem")
            }
        }

        @JvmStatic
        fun update(compassItem: CompassItem?){
            if(AuthenticationHelper.isAuthenticated()){
                // A null item is ignored in both branches, so it neither sends a request nor logs
                // the warning.
                if (compassItem != null) {
                    val url = CompassUriBuilder(compassItem.urlType).appendEncodedPath(compassItem.oid).toString()
                    val httpHandler = CompassHttpClient.getInstance().put(url, compassItem.syncable, null)
                    httpHandler.retryable<Any>(Event.getSelectedEventOid()).dispatch(CleanUpUpdatedCompassItemCallback::class.java)
                }
            } else {
                if (compassItem != null) {
                    CCLogger.warn(TAG, "update", "could not update compass item.  user is not logged in! compassItem=$compassItem")
                }
            }
        }

        fun deleteItem(compassItem: CompassItem){
            val url = CompassUriBuilder(compassItem.urlType).appendEncodedPath(compassItem.oid).toString()
            CompassHttpClient.getInstance().delete(url, null, null).retryable<Any>(Event.getSelectedEventOid()).dispatch(null)
        }

        val TAG = NotesSharingHubHandler::class.java.simpleName

    }

}
