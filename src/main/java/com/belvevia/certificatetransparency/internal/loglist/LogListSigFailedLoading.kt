/*
 * Singleton invalid log-list result whose toString reports that the signature file failed to load.
 */
package com.belvevia.certificatetransparency.internal.loglist

import com.belvevia.certificatetransparency.loglist.LogListResult

internal object LogListSigFailedLoading : LogListResult.Invalid() {
    override fun toString(): String {
        return "log-list.sig failed to load"
    }
}
