/*
 * Gives Volley's HurlStack its connections from an OkHttp 2 URL factory, opened through New Relic
 * instrumentation, and adds certificate transparency checks to HTTPS connections. The init block
 * must finish first: it gives the client a TLS socket factory built with platform defaults, loads
 * the checked hosts for the configured environment, and builds the factory from the client. Each
 * HTTPS connection then gets a verifier that wraps its own, covers those hosts, and logs every
 * result through CCLogger.
 */
package com.pelnenix.bearing.net.httpclient

import com.android.volley.toolbox.HurlStack
import com.belvevia.certificatetransparency.VerificationResult
import com.belvevia.certificatetransparency.CTLogger
import com.belvevia.certificatetransparency.certificateTransparencyHostnameVerifier
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.util.CCLogger
import com.newrelic.agent.android.instrumentation.Instrumented
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.OkUrlFactory

import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

/**
 * Hybrid hurl stack that uses the square ok http library.
 */

@Instrumented
class OkHttpStack @JvmOverloads constructor(client: OkHttpClient? = OkHttpClient()) : HurlStack() {
    /**
     * Hosts handed to includeHost on every HTTPS connection; set once in init from the environment
     * string.
     */
    private val certificateTransparencyHosts: List<String>
    /**
     * Built from the client only after its socket factory is replaced, so opened connections use
     * that factory.
     */
    private val mFactory: OkUrlFactory


    override fun createConnection(url: URL): HttpURLConnection {
        // Open the connection through the New Relic instrumentation.
        var connection = if(mFactory is OkUrlFactory) {
             OkHttp2Instrumentation.open(mFactory, url);
         } else {
             mFactory.open(url)
         }


        // Do certificate transparency verifications
        if (connection is HttpsURLConnection) {
            // The new verifier wraps whatever verifier the connection already had; the block picks
            // the hosts and the result logger.
            connection.hostnameVerifier = connection.hostnameVerifier.certificateTransparencyHostnameVerifier {
                for (host in certificateTransparencyHosts) {
                    includeHost(host)
                }

                logger = object : CTLogger {
                    override fun log(host: String, result: VerificationResult) {
                        // UnknownIoException is matched before the general Failure case so its
                        // ioException reaches the log; other failures log without a cause, and any
                        // other result logs as success.
                        when (result) {
                            is VerificationResult.Failure.UnknownIoException -> CCLogger.error(
                                "OkHttpStack",
                                "Verifying hostname",
                                "Error verifying $host -> $result",
                                result.ioException
                            )
                            is VerificationResult.Failure -> CCLogger.error(
                                "OkHttpStack",
                                "Verifying hostname",
                                "Error verifying $host -> $result"
                            )
                            else -> CCLogger.log(
                                "OkHttpStack",
                                "Verifying hostname",
                                "Succeeded verifying $host -> $result"
                            )
                        }
                    }
                }
            }
        }

        return connection
    }

    init {
        // A null client stops construction here, before any field is set.
        if (client == null) {
            throw NullPointerException("Client must not be null.")
        }
        // If TLS is missing the client keeps its socket factory, but a key management failure
        // aborts construction.
        try {
            // Use the system's default SSL Factory
            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            sslContext.init(null, null, null)
            client.sslSocketFactory = sslContext.socketFactory
        } catch (e: NoSuchAlgorithmException) {
            // The system has no TLS.
        } catch (e: KeyManagementException) {
            throw AssertionError("Could not establish encryption key")
        }


        val environment = ApplicationDelegate.getContext().getString(R.string.cc_environment)
        // The resource value picks which host list CertificateTransparencyUtil returns.
        certificateTransparencyHosts = CertificateTransparencyUtil.getHosts(environment)
        mFactory = OkUrlFactory(client)
    }
}
