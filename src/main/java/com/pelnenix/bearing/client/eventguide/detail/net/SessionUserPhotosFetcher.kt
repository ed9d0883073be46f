/*
 * Fetches the user photos for one session and reports the outcome through a local broadcast rather
 * than a return value. fetchPhotosFor starts a coroutine in this class's own IO scope, builds the
 * gallery URL from the session oid and waits on a GET request. A JSON reply goes to parsePhotos,
 * which maps each element of its "photos" array to an Asset through jsonToAsset. Success and
 * failure both end in a broadcast with the same action, so a receiver must already be registered
 * for that action before the fetch is started.
 */
package com.pelnenix.bearing.client.eventguide.detail.net

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Asset
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.ErrorHttpResult
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.util.date.DateUtility
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Class which is used to fetch photos taken by users at a particular session.
 */
class SessionUserPhotosFetcher : CoroutineScope by CoroutineScope(Dispatchers.IO + Job() + CoroutineName("SessionUserPhotosFetcher")) {
    /**
     * Returns the launched Job at once; the blocking waitForResponse call runs on the IO
     * dispatcher, not on the caller's thread.
     */
    fun fetchPhotosFor(sessionOid: String?) = launch {
        // A null, empty or whitespace-only oid never reaches the network and is reported as an
        // error broadcast.
        if (sessionOid.isNullOrBlank()) {
            val msg = "Failed to fetch photos - invalid session oid"
            notifyOfError(msg)
            return@launch
        }
        val url = getUrlForOid(sessionOid)
        val result = CompassHttpClient.getInstance().get(url, null, null).waitForResponse()
        if (result is JsonHttpResult) {
            if (result.json != null)
                parsePhotos(result.json)
        } else if (result is ErrorHttpResult) {
            // Falls back to a fixed message when the result has no error object or that object has
            // no hub message.
            val error = result.error?.hubErrorMessage ?: "Unexpected Error"
            CCLogger.error(TAG, "fetchPhotosFor", "Failed to fetch photos, hubError : $error")
            notifyOfError(error)
        }
    }

    /**
     * Shares its action with notifyOfError, so receivers tell success from failure by which extra
     * the intent carries.
     */
    private fun notifyOfSuccess(assets: ArrayList<Asset>) {
        val intent = Intent().apply {
            action = "com.pelnenix.fetchPhotosFinished"
            putParcelableArrayListExtra("com.pelnenix.fetchPhotosAssets", assets)
        }
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    private fun notifyOfError(error: String) {
        val intent = Intent().apply {
            action = "com.pelnenix.fetchPhotosFinished"
            putExtra("com.pelnenix.fetchPhotosError", error)
        }
        LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(intent)
    }

    /**
     * One bad element fails the whole batch: a missing "photos" key or any missing field makes
     * getString throw, and only an error is broadcast, never a partial list. An empty array still
     * counts as success and broadcasts an empty list.
     */
    private fun parsePhotos(result: JSONObject) {
        try {
            val photosArr = result.getJSONArray("photos")
            val photos = ArrayList<Asset>(photosArr.length())
            for (index in 0 until photosArr.length()) {
                val photoObject = photosArr.getJSONObject(index)
                val asset = jsonToAsset(photoObject)
                photos.add(asset)
            }
            notifyOfSuccess(photos)
        } catch (error: JSONException) {
            // The message embeds the whole response JSON, so the logged and broadcast text grows
            // with the response size.
            val msg = "Unable to parse photos for result = $result"
            CCLogger.error(TAG, "parsePhotos", msg, error)
            notifyOfError(msg)
        }
    }

    /**
     * For an oid such as "abc", the oid is added as a final path segment after the base gallery
     * URL.
     */
    private fun getUrlForOid(sessionOid: String) =
            CompassUriBuilder(CompassUriBuilder.UrlType.V3_GALLERY_URL)
                    .appendPath(sessionOid)
                    .build().toString()

    private fun jsonToAsset(photo: JSONObject) =
        Asset().apply {
            oid = photo.getString("oid")
            // Every asset built here gets this fixed type, whatever the JSON says.
            assetType = "IMAGE_USER"
            assetUrl = photo.getString("asset_url")
            assetPath = photo.getString("asset_path")
            thumbnailUrl = photo.getString("asset_thumb_url")
            thumbnailPath = photo.getString("asset_thumb_path")
            caption = photo.getString("caption")
            entityRecordOid = photo.getString("entity_oid")
            entityTableName = photo.getString("entity_type")
            createdAt = DateUtility.stringToDate(photo.getString("created_at"))
            updatedAt = DateUtility.stringToDate(photo.getString("updated_at"))
        }

    companion object {
        private val TAG = SessionUserPhotosFetcher::class.java.simpleName
    }
}
