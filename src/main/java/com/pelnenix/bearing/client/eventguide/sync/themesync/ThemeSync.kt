/*
 * Downloads the event theme JSON during a sync and applies it locally: colors are compared and
 * saved at once, and images are compared key by key and fetched in the background. sync calls
 * getThemeFromServer, which passes the JSON to updateThemes. updateThemes launches a coroutine
 * that collects the nested flows from compareAndUpdate; each inner flow from enqueueImage
 * downloads one image, and the collector writes it to disk. The shared changes counter is reset by
 * compareAndUpdate and raised only while its flow is collected, so it is read after collection
 * ends. Both branches save through saveTheme and send the same local broadcast.
 */
package com.pelnenix.bearing.client.eventguide.sync.themesync

import android.content.Intent
import android.os.Messenger
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.eventguide.sync.downsync.ISyncTask
import com.pelnenix.bearing.client.eventguide.sync.downsync.SyncTaskHelper
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.Theme
import com.pelnenix.bearing.client.util.file.FilesystemUtil
import com.pelnenix.bearing.client.util.resource.BucketUtil
import com.pelnenix.bearing.client.util.resource.ResourceProxy
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.CCLogger
import com.pelnenix.util.JSONHelper
import com.pelnenix.util.coroutines.Dispatchers
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.RequestFuture
import com.pelnenix.bearing.net.httpclient.NetworkQueue
import java.io.File
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONException
import org.json.JSONObject

@ExperimentalCoroutinesApi
@FlowPreview
class ThemeSync(private val interrupt: AtomicBoolean) : ISyncTask, CoroutineScope {

    /**
     * Holds the coroutine launched by the latest updateThemes call; finishing does not clear it,
     * and only interrupt does.
     */
    private var job: Job? = null

    /**
     * The context is rebuilt on every access, so each launch gets the same dispatcher and the
     * coroutine name ThemeSync.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + CoroutineName("ThemeSync")

    @Throws(InterruptedException::class)
    override fun sync(replyTo: Messenger?) {
        // A flag that is already set stops the sync here, before any network request is made.
        checkInterrupt()
        getThemeFromServer(replyTo)
    }

    @Throws(InterruptedException::class)
    override fun sync() {
        sync(null)
    }

    /**
     * With a job present, running or finished, this cancels it and clears the field; with no job
     * yet, as when checkInterrupt runs at the start of sync, it throws InterruptedException
     * instead.
     */
    override fun interrupt() {
        job?.let {
            it.cancel("interrupted ThemeSync")
            job = null
        } ?: throw InterruptedException()
    }

    /**
     * Only reads the flag and never resets it, so a set flag triggers interrupt on every call.
     */
    fun checkInterrupt() {
        if (interrupt.get()) {
            interrupt()
        }
    }

    @Throws(InterruptedException::class)
    private fun getThemeFromServer(replyTo: Messenger?) {
        // An empty URL ends the sync early, and no done message is sent in that case.
        val theme = CompassUriBuilder(CompassUriBuilder.UrlType.V3_EVENT_THEME).toString()
        if (TextUtils.isEmpty(theme)) {
            return
        }
        val httpResult = CompassHttpClient.getInstance().get(theme, null, null).waitForResponse()
        if (httpResult is JsonHttpResult) {
            updateThemes(httpResult.json)
        }
        // Sent for any response type and before the coroutine launched by updateThemes finishes,
        // so the receiver cannot assume the new images are on disk yet.
        SyncTaskHelper.sendDoneMessage(this, replyTo)
    }

    private fun updateThemes(newThemeJson: JSONObject?) {
        if (newThemeJson == null) {
            return
        }

        // The comparison uses the stored theme before anything is saved, so it must run before
        // either saveTheme call below.
        val existingThemeJson = Theme.getThemeAsJson()
        val colorsChanged = didThemeColorsChange(
            getAllThemedColors(existingThemeJson),
            getAllThemedColors(newThemeJson)
        )

        // launch returns at once; downloads go on in the background while updateThemes continues
        // to the color branch.
        job = launch {
            // download new and changed theme images; removed ones are deleted while comparing
            val imageFlows = compareAndUpdate(getAllThemedImages(existingThemeJson), getAllThemedImages(newThemeJson))
            // Inner flows are collected one after another, so images download in sequence. A null
            // entry means enqueueImage declined that image, and an inner flow that failed or timed
            // out emits nothing.
            imageFlows.collect { imageFlow ->
                imageFlow?.collect { (bytes, path) ->
                    File(path).writeBytes(bytes)
                }
            }
            // changes is meaningful only here, after collection has run compareAndUpdate's flow to
            // the end. The color check avoids a second save and broadcast when the color branch
            // already did both. Example: two new images with unchanged colors give changes == 2
            // and one save here.
            if (changes > 0 && !colorsChanged) {
                saveTheme(newThemeJson)
                Theme.refreshCachedThemeJson()
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext())
                    .sendBroadcast(Intent("com.pelnenix.themeUpdated"))
            }
        }

        // When colors changed, the new theme is saved and announced before any image arrives, and
        // no broadcast follows the downloads.
        if (colorsChanged) {
            saveTheme(newThemeJson)
            Theme.refreshCachedThemeJson()
            val appContext = ApplicationDelegate.getContext()
            LocalBroadcastManager.getInstance(appContext)
                .sendBroadcast(Intent("com.pelnenix.themeUpdated"))
        }
    }

    /**
     * A failed save is logged and swallowed, so callers still refresh the cache and broadcast with
     * whatever is stored.
     */
    internal fun saveTheme(themeJson: JSONObject) {
        val theme = Theme.getEventTheme()
        theme.setColThemeJson(themeJson.toString())
        try {
            theme.save()
        } catch (ex: Exception) {
            CCLogger.error(TAG, "saveTheme", "failed to save new theme!")
        }
    }

    /**
     * Returns the theme.images object, or null when the input is null or theme or images is
     * missing or not an object.
     */
    internal fun getAllThemedImages(rawThemeJson: JSONObject?): JSONObject? {
        var images: JSONObject? = null
        if (rawThemeJson != null) {
            try {
                images = rawThemeJson.optJSONObject("theme")?.optJSONObject("images")
            } catch (e: JSONException) {
                CCLogger.error(ResourceProxy::class.java, "getDrawableAssetJsonForKey", "failed to parse. $e")
                return null
            }
        }
        return images
    }

    /**
     * Same lookup as getAllThemedImages, for theme.colors.
     */
    private fun getAllThemedColors(rawThemeJson: JSONObject?): JSONObject? {
        var colors: JSONObject? = null
        if (rawThemeJson != null) {
            try {
                colors = rawThemeJson.optJSONObject("theme")?.optJSONObject("colors")
            } catch (e: JSONException) {
                CCLogger.error(ResourceProxy::class.java, "getColorJsonForKey", "failed to parse. $e")
                return null
            }
        }
        return colors
    }

    // a missing color set on either side counts as a change
    private fun didThemeColorsChange(jsonA: JSONObject?, jsonB: JSONObject?): Boolean {
        if (jsonA != null && jsonB != null) {
            // Keys from both sides are merged so that an entry present on only one side is still
            // compared.
            val allKeys = HashSet<String>()
            val keysA = jsonA.keys()
            val keysB = jsonB.keys()
            while (keysA.hasNext()) {
                allKeys.add(keysA.next())
            }
            while (keysB.hasNext()) {
                allKeys.add(keysB.next())
            }
            for (key in allKeys) {
                // optJSONObject returns null for values that are not JSON objects, so such entries
                // read as null on both sides and compare as NO_CHANGE.
                if (compare(jsonA.optJSONObject(key), jsonB.optJSONObject(key)) != ThemeComparisonResult.NO_CHANGE) {
                    return true
                }
            }
            return false
        }
        return true
    }

    /**
     * Counts removed, changed and new images seen while compareAndUpdate's flow is collected. It
     * is reset when compareAndUpdate is called, not when collection starts, so collecting the same
     * flow twice doubles the count.
     */
    internal var changes : Int = 0

    // emits one download flow per new or changed image; removed images are deleted while collecting
    suspend fun compareAndUpdate(
        jsonA: JSONObject?,
        jsonB: JSONObject?
    ): Flow<Flow<Pair<ByteArray, String>>?> {
        val allKeys: MutableSet<String> = HashSet()
        addKeys(jsonA, allKeys)
        addKeys(jsonB, allKeys)
        changes = 0

        // The flow is cold: no comparison, deletion or emit happens until a collector starts it.
        // forEach is inline, so the suspending emit is allowed inside it.
        val changedImages: Flow<Flow<Pair<ByteArray, String>>?> = flow {

            allKeys.forEach { key ->
                val oldJson = jsonA?.optJSONObject(key)
                val newJson = jsonB?.optJSONObject(key)
                when (compare(oldJson, newJson)) {
                    ThemeComparisonResult.IMAGE_REMOVED -> {
                        changes++
                        removeImage(oldJson)
                    }
                    // The old file is removed before the replacement is queued, so if the download
                    // later fails the image is missing locally.
                    ThemeComparisonResult.IMAGE_CHANGED -> {
                        changes++
                        removeImage(oldJson)
                        emit(enqueueImage(newJson))
                    }
                    ThemeComparisonResult.NEW_IMAGE -> {
                        changes++
                        emit(enqueueImage(newJson))
                    }
                    else -> {}
                }
            }
        }

        return changedImages
    }

    /**
     * Returns null for a null entry, a path with a parent segment, an unresolved or empty local
     * path, or an empty asset URL.
     */
    private fun enqueueImage(imageJson: JSONObject?): Flow<Pair<ByteArray, String>>? {
        var fileFlow: Flow<Pair<ByteArray, String>>?
        imageJson?.let {
            val relativePath = imageJson.optString("path")
            if (hasParentSegment(relativePath)) {
                CCLogger.error(TAG, "enqueueImage", "image path leaves the local asset folder. File will not be downloaded. path=$relativePath")
                return null
            }
            val filePath = FilesystemUtil.getFullLocalPathFor(relativePath) ?: return null
            val assetUrl = BucketUtil.parseBucketFlag(imageJson.optString("uri"))
            if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(assetUrl)) {

                // The temp file and its folders are created when the image is queued, not when the
                // flow runs. createNewFile returning false for an existing file is not treated as
                // an error.
                var tempPath = "$filePath.tmp"
                val tempFile = File(tempPath)
                if (tempFile.parentFile == null) {
                    CCLogger.error(TAG, "enqueueImage", "failed to get local file. File will not be downloaded. tempPath=$tempPath")
                    return null
                }
                tempFile.parentFile.mkdirs()

                try {
                    tempFile.createNewFile()
                } catch (e: IOException) {
                    CCLogger.error(TAG, "enqueueImage", "failed to create temp file. File will not be downloaded. tempPath=$tempPath")
                    return null
                }

                // The request is queued only when this flow is collected, and that upstream work
                // runs on Dispatchers.IO.
                fileFlow = flow {
                    val future = RequestFuture.newFuture<ByteArray>()
                    val request = NetworkQueue.CCBinaryRequest(assetUrl, future, future)
                    // 8000 ms timeout, no retries, backoff multiplier 1.0.
                    val policy = DefaultRetryPolicy(8000, 0, 1.0f)
                    request.setRetryPolicy(policy)
                    NetworkQueue.getInstance().addToRequestQueue(request)
                    var response: ByteArray?
                    try {
                        // kind of arbitrary... just giving it explicitly more time than the timeout param
                        response = future[8001L, TimeUnit.MILLISECONDS]
                    } catch (e: java.lang.Exception) {
                        // Any failure leaves response null, so the flow completes without emitting
                        // and the image is skipped. Exceptions other than the three named here are
                        // dropped without a log.
                        response = null
                        if (e is TimeoutException) {
                            CCLogger.error(TAG, "enqueueImage", "request for asset timed out", e)
                        } else if (e   is InterruptedException || e is ExecutionException) {
                            CCLogger.error(TAG, "enqueueImage", "request for asset failed", e)
                        }
                    }
                    if (response !== null) {
                        // The pair carries the final file path, not the temp path, and the
                        // collector in updateThemes writes the bytes there.
                        emit(Pair(response, filePath))
                    }
                }.flowOn(Dispatchers.IO)

                return fileFlow
            }
        }

        return null
    }

    /**
     * Deletes only images flagged custom; a missing or non-boolean custom value counts as not
     * custom. The path is used as stored in the JSON, with no FilesystemUtil resolution.
     */
    private fun removeImage(imageJson: JSONObject?) {
        var isCustom = false
        if (imageJson == null) {
            return
        }
        try {
            isCustom = (imageJson.getBoolean("custom"))
        } catch (e: JSONException) {
            CCLogger.warn(TAG, "removeImage: failed to detect if icon is custom.  assuming not.  json=$imageJson")
        }
        if (!isCustom) {
            return
        }
        val imagePath = imageJson.optString("path")
        if (TextUtils.isEmpty(imagePath) || hasParentSegment(imagePath)) {
            return
        }
        val image = File(imagePath)
        if (image.exists()) {
            CCLogger.verbose(TAG, "removeImage: ", "deleted icon at $imagePath")
            if (!image.delete()) {
                CCLogger.warn(TAG, "removeImage", "Failed to delete asset at path $imagePath")
            }
        }
    }

    /**
     * Splits on both slash kinds and matches whole segments only, so "icons/../a.png" is rejected
     * while "a..b.png" passes.
     */
    private fun hasParentSegment(path: String): Boolean {
        return path.split('/', '\\').any { it == ".." }
    }

    private fun addKeys(keySource: JSONObject?, allKeys: MutableSet<String>) {
        if (keySource == null) {
            return
        }
        val keysIter = keySource.keys()
        // Duplicate keys collapse in the set, so a key found on both sides is compared once.
        allKeys.addAll(keysIter.asSequence())
    }

    /**
     * The results are named for images but also drive the color check in didThemeColorsChange.
     * Both null gives NO_CHANGE, only A gives IMAGE_REMOVED, and only B gives NEW_IMAGE. When both
     * are present, jsonEquals decides between NO_CHANGE and IMAGE_CHANGED.
     */
    fun compare(valueA: JSONObject?, valueB: JSONObject?) : ThemeSync.ThemeComparisonResult {
        if (valueA == null && valueB == null) return ThemeComparisonResult.NO_CHANGE
        if (valueA != null) {
            if (valueB == null) return ThemeComparisonResult.IMAGE_REMOVED
            return if (JSONHelper.jsonEquals(valueA, valueB)) {
                ThemeComparisonResult.NO_CHANGE
            } else {
                ThemeComparisonResult.IMAGE_CHANGED
            }
        }
        return ThemeComparisonResult.NEW_IMAGE
    }

    enum class ThemeComparisonResult {
        NO_CHANGE,
        NEW_IMAGE,
        IMAGE_CHANGED,
        IMAGE_REMOVED
    }

    companion object {
        /**
         * Exposed as a plain static field so Java callers can read TAG directly.
         */
        @JvmField
        internal val TAG: String = ThemeSync::class.java.simpleName
    }

}
