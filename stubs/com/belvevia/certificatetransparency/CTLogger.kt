/*
 * Stand-in for the public API of the certificate-transparency library com.belvevia.certificatetransparency
 * (not served under this name); see CTHostnameVerifierBuilder.kt for what the stand-in checks.
 */
package com.belvevia.certificatetransparency

/** Receives the result of each certificate-transparency check. */
interface CTLogger {
    fun log(host: String, result: VerificationResult)
}
