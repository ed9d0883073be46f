package com.pelnenix.bearing.client.eventguide.sync.downsync

import com.pelnenix.bearing.client.model.SyncObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.onCompletion

/**
 * Collects the merged change flows for the given rows and reports completion or failure to [DatabaseSync].
 */
internal class DatabaseSyncSyncWithStreamingAPIClosure2(
    private val sync: DatabaseSync,
    private val rows: List<SyncObject>?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Merges the non-null change flows and collects them until completion
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Up to 16 merged changes can queue ahead of the collector before upstream flows suspend.
        sync.getChangesFlows(rows).filterNotNull()
            .flattenMerge().buffer(16).onCompletion {
                // A null cause means normal completion. On failure the cause is non-null, so only
                // the catch below reports it.
                if (it == null) {
                    sync.finishedExecuting(0)
                }
            }.catch {
                // Exceptions are logged as sync failures; any other throwable ends the sync with an error code
                if (it is Exception) {
                    sync.logSyncFailure(it)
                } else {
                    sync.finishedExecuting(1)
                }
            }.collect()
    }
}
