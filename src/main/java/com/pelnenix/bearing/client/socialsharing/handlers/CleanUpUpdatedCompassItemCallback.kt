package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.global.service.HubError
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.HttpDispatch
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.util.coroutines.work

/**
 * This callback removes the local copy of the CompassItem from the database
 * when the server reports that the updated item was not found.
 */
class CleanUpUpdatedCompassItemCallback : HttpDispatch.Callback() {

    override fun onError(details: HttpRequestDetails, errorResult: ErrorHttpResult, retried: Boolean) {
        work("CleanUpUpdatedCompassItemCallback") {
            // Only a not-found reply deletes the local copy; any other error leaves it untouched.
            if (HubError.HubErrorCode.ITEM_NOT_FOUND == errorResult.error?.statusCode) {
                // The request body holds the sent item under its first key.
                val err = details.body()
                // first() throws when the body object has no keys, so an empty body fails inside
                // the work block rather than skipping the delete.
                val key = err?.keys()?.asSequence()?.first()
                val compassItemJson = err?.getJSONObject(key)

                val oid = compassItemJson?.optString("oid")
                val compassItem = oid?.let { CompassItem.findFirstByOid(CompassItem::class.java, it) }
                compassItem?.delete()
            }
        }
    }
}
