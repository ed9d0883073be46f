/*
 * Stand-in for the public API of the certificate-transparency library com.belvevia.certificatetransparency
 * (not served under this name): the result type of downloading the raw log list, as far as its present
 * internal implementations (RawLogList*FailedLoading in internal.loglist) use it.
 */
package com.belvevia.certificatetransparency.loglist

/** The result of downloading the raw log-list files (log-list.json and its signature). */
sealed class RawLogListResult {
    /** A file could not be loaded; subclasses say which in toString(). */
    abstract class Failure : RawLogListResult()
}
