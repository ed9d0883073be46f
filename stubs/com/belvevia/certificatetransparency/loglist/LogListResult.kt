/*
 * Stand-in for the public API of the certificate-transparency library com.belvevia.certificatetransparency
 * (not served under this name): the result type of loading the log list, as far as its present internal
 * implementations (LogListSigFailedLoading in internal.loglist) use it.
 */
package com.belvevia.certificatetransparency.loglist

/** The result of loading and verifying the list of CT log servers. */
sealed class LogListResult {
    /** The log list could not be loaded or verified; subclasses say why in toString(). */
    abstract class Invalid : LogListResult()
}
