/*
 * Stand-in for the public API of the certificate-transparency library com.belvevia.certificatetransparency
 * (not served under this name): the hostname-verifier builder that OkHttpStack uses.
 *
 * What it checks: the verifier wraps the delegate HostnameVerifier. A host the delegate refuses is always
 * refused. For hosts in the include list only ("host" or "*.domain", the wildcard standing for one label),
 * it then reads the Signed Certificate Timestamps embedded in the leaf certificate (X.509 extension
 * 1.3.6.1.4.1.11129.2.4.2) and refuses the host when there are fewer than the CT policy asks for (2 for a
 * certificate valid up to 180 days, else 3), or none, or no certificate. Each check's result goes to the logger.
 *
 * What it cannot do: verify the SCTs. Their signatures are not checked against the CT log servers' keys, no
 * log list is loaded, and SCTs delivered in the TLS handshake or by OCSP stapling are not seen. A certificate
 * carrying enough well-formed SCTs therefore passes whether or not real logs issued them.
 */
package com.belvevia.certificatetransparency

import java.io.IOException
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLSession

/**
 * Wraps this verifier in one that also checks certificate transparency for the hosts the builder includes.
 */
fun HostnameVerifier.certificateTransparencyHostnameVerifier(
    init: CTHostnameVerifierBuilder.() -> Unit = {}
): HostnameVerifier = CTHostnameVerifierBuilder(this).apply(init).build()

class CTHostnameVerifierBuilder(private val delegate: HostnameVerifier) {

    private val includeHosts = linkedSetOf<String>()

    /** Receives every check's result; none when null. */
    var logger: CTLogger? = null

    /** Checks the given hosts: exact names or "*.domain" (any one label before domain). */
    fun includeHost(vararg pattern: String): CTHostnameVerifierBuilder = apply {
        for (host in pattern) {
            val name = host.lowercase(Locale.ROOT)
            require(name.isNotEmpty() && name.lastIndexOf('*') <= 0 && (!name.startsWith("*") || name.startsWith("*."))) {
                "Invalid host pattern $host"
            }
            includeHosts.add(name)
        }
    }

    fun build(): HostnameVerifier = CertificateTransparencyHostnameVerifier(delegate, includeHosts.toSet(), logger)
}

private class CertificateTransparencyHostnameVerifier(
    private val delegate: HostnameVerifier,
    private val includeHosts: Set<String>,
    private val logger: CTLogger?
) : HostnameVerifier {

    override fun verify(host: String, session: SSLSession): Boolean {
        if (!delegate.verify(host, session)) {
            return false
        }
        val result = if (isIncluded(host)) check(session) else VerificationResult.Success.DisabledForHost(host)
        logger?.log(host, result)
        return result !is VerificationResult.Failure
    }

    private fun isIncluded(host: String): Boolean {
        val name = host.lowercase(Locale.ROOT).trimEnd('.')
        return includeHosts.any { pattern ->
            if (pattern.startsWith("*.")) {
                val domain = pattern.substring(1)
                name.endsWith(domain) && name.length > domain.length && name.lastIndexOf('.', name.length - domain.length - 1) < 0
            } else {
                name == pattern
            }
        }
    }

    private fun check(session: SSLSession): VerificationResult {
        val leaf = try {
            session.peerCertificates.firstOrNull() as? X509Certificate
        } catch (e: IOException) {
            return VerificationResult.Failure.UnknownIoException(e)
        } ?: return VerificationResult.Failure.NoCertificates

        val extension = leaf.getExtensionValue(SCT_LIST_OID) ?: return VerificationResult.Failure.NoScts
        val count = try {
            countScts(unwrapOctetString(unwrapOctetString(extension)))
        } catch (e: IllegalArgumentException) {
            return VerificationResult.Failure.MalformedScts(e.message ?: "unreadable")
        }
        val lifetimeDays = TimeUnit.MILLISECONDS.toDays(leaf.notAfter.time - leaf.notBefore.time)
        val required = if (lifetimeDays <= 180) 2 else 3
        return when {
            count == 0 -> VerificationResult.Failure.NoScts
            count < required -> VerificationResult.Failure.TooFewScts(count, required)
            else -> VerificationResult.Success.SctsPresent(count, required)
        }
    }

    /** The content of a DER OCTET STRING. */
    private fun unwrapOctetString(der: ByteArray): ByteArray {
        require(der.size >= 2 && der[0] == 0x04.toByte()) { "not an OCTET STRING" }
        var index = 1
        var length = der[index++].toInt() and 0xff
        if (length and 0x80 != 0) {
            val lengthBytes = length and 0x7f
            require(lengthBytes in 1..3 && der.size >= index + lengthBytes) { "bad length" }
            length = 0
            repeat(lengthBytes) { length = (length shl 8) or (der[index++].toInt() and 0xff) }
        }
        require(der.size == index + length) { "length mismatch" }
        return der.copyOfRange(index, index + length)
    }

    /** Counts the entries of a TLS-encoded SignedCertificateTimestampList (RFC 6962, 3.3). */
    private fun countScts(list: ByteArray): Int {
        fun u16(at: Int) = ((list[at].toInt() and 0xff) shl 8) or (list[at + 1].toInt() and 0xff)
        require(list.size >= 2 && u16(0) == list.size - 2) { "list length mismatch" }
        var index = 2
        var count = 0
        while (index < list.size) {
            require(index + 2 <= list.size) { "truncated SCT" }
            val length = u16(index)
            // an SCT holds at least version, log id (32), timestamp (8), extensions length and a signature
            require(length >= 47 && index + 2 + length <= list.size) { "bad SCT length $length" }
            index += 2 + length
            count++
        }
        return count
    }

    private companion object {
        const val SCT_LIST_OID = "1.3.6.1.4.1.11129.2.4.2"
    }
}
