/*
 * After a post succeeds, finds the local CompassItem by the oid in the sent body and updates it
 * from the server's reply, running inside a work block.
 */
package com.pelnenix.bearing.client.socialsharing.handlers

import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.update
import com.pelnenix.bearing.net.httpclient.HttpDispatch
import com.pelnenix.bearing.net.httpclient.HttpRequestDetails
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.work

class UpdateAddedCompassItemCallback : HttpDispatch.Callback() {

    override fun onComplete(details: HttpRequestDetails, result: JsonHttpResult, retried: Boolean) {
        work("UpdateAddedCompassItemCallback") {

            val body = details.body()
            // The reply is read under the body's first key, so a body of {"note":{...}} takes the
            // reply's "note" object.
            val key = body?.keys()?.asSequence()?.first()
            val compassItemJson = body?.getJSONObject(key)
            val compassItem = (compassItemJson?.optString("oid"))?.let {
                CompassItem.findFirstByOid(CompassItem::class.java,
                        it
                )
            }

            val json = result.json
            val newCompassItemJson = if (body != null) json?.getJSONObject(key) else null
            // Nothing changes if no local item matches the oid.
            if (newCompassItemJson != null && compassItem != null) {
                compassItem.update(newCompassItemJson)
            }
        }
    }
}
