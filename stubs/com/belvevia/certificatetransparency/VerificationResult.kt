/*
 * Stand-in for the public API of the certificate-transparency library com.belvevia.certificatetransparency
 * (not served under this name); see CTHostnameVerifierBuilder.kt for what the stand-in checks.
 */
package com.belvevia.certificatetransparency

import java.io.IOException

/** The outcome of the certificate-transparency check of one connection. */
sealed class VerificationResult {

    sealed class Success : VerificationResult() {
        /** The host is not in the include list: not checked. */
        data class DisabledForHost(val host: String) : Success() {
            override fun toString() = "Success: CT not enabled for $host"
        }

        /** The leaf certificate embeds enough SCTs for its lifetime; their signatures were not verified. */
        data class SctsPresent(val count: Int, val required: Int) : Success() {
            override fun toString() = "Success: $count embedded SCTs (policy needs $required; signatures not verified)"
        }
    }

    sealed class Failure : VerificationResult() {
        object NoCertificates : Failure() {
            override fun toString() = "Failure: No certificates"
        }

        object NoScts : Failure() {
            override fun toString() = "Failure: This certificate does not have any Signed Certificate Timestamps in it"
        }

        data class TooFewScts(val found: Int, val required: Int) : Failure() {
            override fun toString() = "Failure: Too few SCTs, found $found, required $required"
        }

        /** The SCT list could not be read. */
        data class MalformedScts(val reason: String) : Failure() {
            override fun toString() = "Failure: Malformed SCT list: $reason"
        }

        data class UnknownIoException(val ioException: IOException) : Failure() {
            override fun toString() = "Failure: IOException $ioException"
        }
    }
}
