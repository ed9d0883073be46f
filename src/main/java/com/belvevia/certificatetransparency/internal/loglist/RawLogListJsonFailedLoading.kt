/*
 * Singleton raw log-list failure whose toString reports that the JSON log list failed to load.
 */
package com.belvevia.certificatetransparency.internal.loglist

import com.belvevia.certificatetransparency.loglist.RawLogListResult

internal object RawLogListJsonFailedLoading : RawLogListResult.Failure() {
    override fun toString(): String {
        return "log-list.json failed to load"
    }
}
