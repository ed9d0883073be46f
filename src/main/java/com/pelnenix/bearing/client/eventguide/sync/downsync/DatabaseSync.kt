/*
 * Runs one down-sync pass that pulls changed and deleted rows per table from the server and
 * applies them to the event database. A call to sync() resets the per-table state and asks
 * DownSyncHelper for row counts. The pass then either hands off to a big sync when a database
 * download URL is present, ends at once when no rows changed, or launches a coroutine that
 * consumes the flows built by getChangesFlows. Response handlers record each table's outcome in
 * `tables`. finishedExecuting reads `tables` to decide which content URIs to notify and whether to
 * persist the new sync basis date, then sends the done message.
 */
package com.pelnenix.bearing.client.eventguide.sync.downsync

import android.content.Intent
import android.os.Messenger

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.annotation.DBContext
import com.pelnenix.bearing.client.debug.util.SyncLogger
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.ObjectJSONSerializer
import com.pelnenix.bearing.client.model.PersonDeserializer
import com.pelnenix.bearing.client.model.SessionDeserializer
import com.pelnenix.bearing.client.model.StreamingJsonDeserializer
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.Theme
import com.pelnenix.bearing.client.model.sync.DeletedItem
import com.pelnenix.bearing.client.model.sync.SyncRowCount
import com.pelnenix.bearing.client.util.db.EventContentProvider
import com.pelnenix.bearing.client.util.db.StorageManager
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.asFlow
import com.pelnenix.exception.DatabaseException
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

import org.json.JSONArray
import org.json.JSONObject

@ExperimentalCoroutinesApi
@FlowPreview
class DatabaseSync : ISyncTask, CoroutineScope {

    /**
     * Scope for the launched sync job; `launch` below uses this context, so the job runs off the
     * caller's thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Default + CoroutineName("DatabaseSync")

    /**
     * Keyed by server table name and rebuilt on every pass: cleared in sync() and filled by
     * getChangesFlows before any response handler looks an entry up.
     */
    var tables: MutableMap<String, TableSyncStatus> = HashMap()
        private set
    /**
     * Built lazily on first use by changesAffectMultiLevelLists and kept for the object's
     * lifetime.
     */
    private var mllTables: MutableList<String>? = null

    /**
     * Non-null only while a streaming sync is in flight; sync() uses it as the busy flag, and
     * finishedExecuting and interrupt reset it to null.
     */
    private var job: Job? = null
    /**
     * Taken from the helper's last response date before any rows are fetched, and written as
     * lastDownSyncUTC only when finishedExecuting judges the pass complete.
     */
    var currentDownSyncBasisDate: Date? = null
        private set
    private var totalSyncRowCount: Int = 0
    private var syncStartTime: Long = 0

    private var helper: DownSyncHelper? = null
    private var replyTo: Messenger? = null

    /**
     * Ends the pass with status 1, so the basis date is not persisted and the failure counter is
     * incremented; the done message is still sent. Cancellation is logged only to SyncLogger and
     * skips the CCLogger error.
     */
    internal fun logSyncFailure(syncError: Exception) {
        SyncLogger.logError(TAG, "logSyncFailure", "----- Sync failed! ${syncError.javaClass.name}: ${syncError.message} -----", syncError)
        finishedExecuting(1)
        if (syncError is CancellationException) return

        CCLogger.error(TAG, "logSyncFailure", "sync failed", syncError)

    }

    override fun sync() {
        sync(null)
    }

    override fun sync(replyTo: Messenger?) {
        CCLogger.verbose(TAG, "sync", "----- Sync Fetch Start -----")
        // Stored before the busy check, so a call made while a sync runs still redirects the
        // eventual done message to this caller.
        this.replyTo = replyTo

        if (job != null) {
            return
        }

        // Reset only after the busy check so a running pass keeps its counters and table map.
        totalSyncRowCount = 0
        tables.clear()
        syncStartTime = System.currentTimeMillis()
        SyncLogger.getSyncLogger()?.logStartTime(syncStartTime)

        syncWithStreamingAPI()
    }

    override fun interrupt() {
        job?.cancel("interrupted DatabaseSync")
        job = null
    }

    /**
     * Each path here ends in finishedExecuting except the launch path, which leaves completion to
     * the launched block.
     */
    fun syncWithStreamingAPI() {
        helper = DownSyncHelper()
        try {
            // A SyncException here aborts the pass through logSyncFailure before any URL or date
            // is read.
            helper?.resetDownSyncRowCounts()
        } catch (e: SyncException) {
            logSyncFailure(e)
            return
        }

        val databaseDownloadUrl = helper?.databaseDownloadUrl
        currentDownSyncBasisDate = helper?.lastResponseDate
        if (databaseDownloadUrl != null) {
            // a database download URL means we go do a bigsync instead of a downsync
            SyncTaskHelper.sendBigSyncMessage(databaseDownloadUrl, this, replyTo)
            // Status 2 counts a big sync instead of logging duration and row changes; since
            // `tables` was just cleared, didsync stays true and the basis date is persisted.
            finishedExecuting(2)
            return
        } else {
            helper?.let { totalSyncRowCount = it.totalSyncRowCount() }

            // With zero rows, `tables` is empty, so finishedExecuting(0) persists the basis date
            // and notifies nothing.
            if (totalSyncRowCount == 0) {
                CCLogger.verbose(TAG, "sync", "No rows to sync.")
                finishedExecuting(0)
                return
            }
        }
        // Assigning `job` makes later sync() calls return early until finishedExecuting or
        // interrupt clears it.
        job = launch(block = DatabaseSyncSyncWithStreamingAPIClosure2(this, helper?.syncRowCounts))
    }

    /**
     * Cold flow: nothing is requested until it is collected. For each SyncRowCount it registers
     * the table's status first, so response handlers can find the entry, then emits up to two
     * request flows. For example, new 3, updated 0, deleted 2 gives needsUpdate and needsDelete
     * both true and emits both flows; rows that are not SyncRowCount are skipped.
     */
    internal fun getChangesFlows(rows: List<SyncObject>?): Flow<Flow<JSONObject>?> = flow {
        rows?.forEach {
            if (it is SyncRowCount) {
                val status = TableSyncStatus(it.newCount + it.updatedCount > 0, it.deletedCount > 0)
                tables[it.tableName] = status
                if (status.needsUpdate) emit(requestNewAndUpdated(it))
                if (status.needsDelete) emit(requestDeletes(it))
            }
        }
    }

    // we're asking for (array payload) response from server
    private fun requestNewAndUpdated(row: SyncRowCount): Flow<JSONObject>?  {
        // Guards direct calls; from getChangesFlows this is only reached when the sum is positive.
        if (row.updatedCount + row.newCount == 0) return null
        return CompassHttpClient.getInstance()
                .get(row.changesUrl, null, null)
                .asFlow()
                .flowOn(Dispatchers.IO)
                .onEach {
                    // Only the "array" field is saved; a response without it leaves the table's
                    // hasSyncedUpdates false, so the table never counts as done unless an error is
                    // set.
                    it.optJSONArray("array")?.apply { this@DatabaseSync.onNewAndUpdatedResponse(row, toString()) }
                }
    }

    // we're asking for (array payload) response from server
    private fun requestDeletes(row: SyncRowCount): Flow<JSONObject>?  {
        // Returns null when there are no deletions.
        if (row.deletedCount < 1) return null
        return CompassHttpClient.getInstance()
                .get(row.deletionsUrl, null, null)
                .asFlow()
                .flowOn(Dispatchers.IO)
                .onEach {
                    // The raw JSONArray is passed here, whereas new and updated rows go on as a
                    // string.
                    it.optJSONArray("array")?.apply { this@DatabaseSync.onDeleteResponse(row, this) }
                }
    }

    /**
     * Status 0 means no rows, 1 failure, 2 handed off to a big sync. didsync starts true and is
     * cleared by any table that errored or is not done, so an empty table map counts as synced.
     * Example: people done and maps errored gives didsync false, and only people is notified.
     */
    internal fun finishedExecuting(status: Int) {
        val time = System.currentTimeMillis()
        SyncLogger.getSyncLogger()?.logEndTime(time)
        job?.cancel()
        job = null

        val tables = ArrayList<String>()
        var didsync = true
        for (key in this.tables.keys) {
            val tablesync = this.tables[key]
            didsync = didsync && tablesync?.didError != true && tablesync?.isDone == true
            // Errored tables are excluded from notification even when they had pending changes.
            if (tablesync?.didError != true && tablesync?.hasChanged() == true) {
                tables.add(key)
            }
        }

        if (tables.isNotEmpty()) {
            notifyContentResolver(tables)
        }

        // a failed sync keeps the event's sync position (the basis date is not this sync's then)
        if (didsync && status != 1) {
            // Written only when every table finished without error and the pass did not fail.
            DownSyncHelper.persistSyncEventSetting("lastDownSyncUTC", currentDownSyncBasisDate)
        }

        val elapsedTime = time - syncStartTime

        // Duration and row-change analytics cover statuses 0 and 1 only.
        if (status != 2) {
            AnalyticsEngine.logDownSyncDuration(elapsedTime)
            AnalyticsEngine.logSyncRowChanges(totalSyncRowCount)
            if (status == 1) {
                AnalyticsEngine.incrementDownSyncFailureCount()
            }
        } else {
            AnalyticsEngine.incrementBigSyncCount()
        }

        SyncTaskHelper.sendDoneMessage(this, replyTo)
        val message = String.format("----- Sync Finished (%s) -----", elapsedTime)
        CCLogger.verbose(TAG, "sync", message)
    }

    /**
     * Null arguments return without touching the table status. people and activities use dedicated
     * deserializers; every other table goes through the generic streaming deserializer with its
     * table name.
     */
    fun onNewAndUpdatedResponse(syncRowCount: SyncRowCount?, response: String?) {
        if (syncRowCount == null || response == null) {
            return
        }

        val deserializer = when (syncRowCount.tableName) {
            "people" -> PersonDeserializer()
            "activities" -> SessionDeserializer()
            else -> StreamingJsonDeserializer(syncRowCount.tableName)
        }

        // Either exception marks the table errored, which removes it from notification and blocks
        // persisting the basis date.
        try {
            deserializer.deserializeAndSaveObjects(response)
        } catch (e: SyncException) {
            SyncLogger.logError(TAG, "onNewAndUpdatedResponse", "Error saving response for table ${syncRowCount.tableName}", e)
            tables[syncRowCount.tableName]?.didError = true
            return
        } catch (e: DatabaseException) {
            SyncLogger.logError(TAG, "onNewAndUpdatedResponse", "Error saving response for table ${syncRowCount.tableName}", e)
            tables[syncRowCount.tableName]?.didError = true
            return
        }
        // mark the table's updates as synced
        tables[syncRowCount.tableName]?.setHasSyncedUpdates(true)
    }

    /**
     * Deserializes the array, maps each object to a DeletedItem and drops nulls, then performs the
     * deletions in one EVENT-context transaction. A null or empty result returns early without
     * setting either flag, so a table that needed deletes stays not done.
     */
    protected fun onDeleteResponse(syncRowCount: SyncRowCount, response: JSONArray)  {
        // Wrapped in an AtomicReference so the transaction closure receives the list through a
        // shared holder.
        val list = AtomicReference<List<DeletedItem>?>((ObjectJSONSerializer.deserializeJSONObject(response) as? List<JSONObject>)?.asSequence()
            ?.map(DatabaseSyncOnDeleteResponseClosure)
            ?.filterNotNull()
            ?.toList())

        if (list.get().isNullOrEmpty()) return

        val tableName = syncRowCount.tableName
        try {
            val dbQueryHelper = StorageManager.getInstance().databaseQueryHelper
            // A false result from the transaction is treated the same as an exception: the table
            // is marked errored.
            if (dbQueryHelper.executeInTransaction(DBContext.DBContextType.EVENT, DatabaseSyncOnDeleteResponseSaveSuccessClosure(list, tableName))) {
                // update the table's sync status
                tables[syncRowCount.tableName]?.setHasSyncedDeletes(true)
            } else {
                // record that there was an error with this table
                tables[syncRowCount.tableName]?.didError = true
            }
        } catch (e: SyncException) {
            // record that there was an error with this table
            tables[syncRowCount.tableName]?.didError = true
            SyncLogger.logError(TAG, "onDeleteResponse", "Failed to delete rows for table = ${syncRowCount.tableName}", e)
        }

    }

    /**
     * Does nothing without a selected event. Each changed table name maps to an entity URI, often
     * with underscores turned into hyphens, plus aggregate list URIs for multi-level lists and
     * activity tracks. Runtime failures are logged rather than propagated, so finishedExecuting
     * still persists and sends the done message.
     */
    private fun notifyContentResolver(tablesChanged: ArrayList<*>)
    {
        try {
            val currentEvent = Event.getSelectedEvent()
            if ( currentEvent == null )
            {
                return
            }

            if ( tablesChanged.contains( "themes" ) )
            {
                Theme.refreshCachedThemeJson()
            }

            val context = ApplicationDelegate.getContext()
            // Returns before any notification if there is no resolver, which also skips the survey
            // broadcast below.
            val contentResolver = context.contentResolver ?: return

            if ( tablesChanged.contains( "custom_list_items" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri(currentEvent, "custom-lists").build(), null )
            }

            if ( tablesChanged.contains( "maps" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "maps" ).build(), null )
            }

            if ( tablesChanged.contains( "locations" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "locations" ).build(), null )
            }

            if ( tablesChanged.contains( "activities" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "activities" ).build(), null )
            }

            if ( tablesChanged.contains( "launch_items" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "launch-items" ).build(), null )
            }

            if ( tablesChanged.contains( "banners" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "banners" ).build(), null )
            }

            if ( tablesChanged.contains( "contacts" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "contacts" ).build(), null )
            }

            if ( tablesChanged.contains( "maps" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "maps" ).build(), null )
            }

            if ( tablesChanged.contains( "surveys" ) )
            {
                // Surveys are signalled with a local broadcast rather than a content URI.
                LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).sendBroadcast(Intent("com.pelnenix.eventSurveyUpdated"))
            }

            if ( tablesChanged.contains( "beacon_triggers" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "beacon_triggers" ).build(), null )
            }

            if ( tablesChanged.contains( "group_restrictions" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "group-restrictions" ).build(), null )
            }

            if ( tablesChanged.contains( "translations" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "translations" ).build(), null )
            }

            if ( tablesChanged.contains( "entity_policies" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "entity-policies" ).build(), null )
            }

            if ( tablesChanged.contains( "entity_policy_memberships" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "entity-policy-memberships" ).build(), null )
            }

            if ( changesAffectMultiLevelLists(tablesChanged ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildEntityUri( currentEvent, "multi-level-lists" ).build(), null )
                contentResolver.notifyChange(EventContentProvider.buildListUri( currentEvent, "event-compass" ).build(), null )
            }

            // The activity-tracks list depends on several tables, so any one of these triggers a
            // single notification.
            if ( tablesChanged.contains( "activities" ) ||
                 tablesChanged.contains( "tracks" ) ||
                 tablesChanged.contains( "locations" ) ||
                 tablesChanged.contains( "schedule_items")  ||
                 tablesChanged.contains( "group_restrictions" ) ||
                 tablesChanged.contains( "assets" ) )
            {
                contentResolver.notifyChange(EventContentProvider.buildListUri( currentEvent, "activity-tracks" ).build(), null )
            }
        } catch (e: RuntimeException) {
            CCLogger.error(TAG, "notifyContentResolver", "Catching an exception that would normally crash the app.", e)
        }
    }

    /**
     * Returns true as soon as any changed table appears in the fixed list; for example ["tags"]
     * gives true and ["banners"] gives false.
     */
    private fun changesAffectMultiLevelLists(tablesChanged: ArrayList<*>): Boolean {
        if (mllTables == null) {
            mllTables = mutableListOf()
            mllTables?.apply{
                add("organizations")
                add("activities")
                add("people")
                add("tags")
                add("maps")
                add("group_restrictions")
            }
        }
        mllTables?.forEach { table ->
            if (tablesChanged.contains(table)) return true
        }
        return false
    }

    /**
     * Per-table outcome for one pass; the needs flags come from the server counts and never change
     * after construction.
     */
    class TableSyncStatus(val needsUpdate: Boolean, val needsDelete: Boolean) {

        private var hasSyncedUpdates = false
        private var hasSyncedDeletes = false
        @get:JvmName("didError")
        var didError = false

        /**
         * Because && binds tighter than ||, this reads as didError or (deletes satisfied and
         * updates satisfied). Example: needsUpdate true and needsDelete false becomes done once
         * setHasSyncedUpdates(true) is called.
         */
        val isDone: Boolean
            get() = didError ||
                    (!needsDelete || hasSyncedDeletes) &&
                    (!needsUpdate || hasSyncedUpdates)

        fun setHasSyncedUpdates(hasSyncedUpdates: Boolean) {
            this.hasSyncedUpdates = hasSyncedUpdates
        }

        fun setHasSyncedDeletes(hasSyncedDeletes: Boolean) {
            this.hasSyncedDeletes = hasSyncedDeletes
        }

        /**
         * True when the server reported any rows for the table, whether or not they were saved.
         */
        fun hasChanged(): Boolean {
            return needsUpdate || needsDelete
        }
    }

    companion object {
        @JvmField
        val TAG: String = DatabaseSync::class.java.simpleName
    }

}
