/*
 * Stands in for the maker's analytics client library com.cvent.analytics (not available).
 * CoreAnalyticsAPI keeps the configuration, base properties and session id it is given and sends facts:
 * trackFact builds the fact's JSON (name, properties, base properties, session, time) at once and POSTs it
 * to the configured URL (the app's "<analytics>/api/facts") with java.net.HttpURLConnection on a background
 * thread, one fact after the other. A failed post is logged and dropped (no retry); facts tracked before
 * initialize are logged and dropped. The session id is kept in SharedPreferences so that it outlives the
 * process until regenerateSessionId makes a new one.
 */
package com.cvent.analytics

import android.content.Context
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger

object CoreAnalyticsAPI {

    private const val PREFERENCES = "com.cvent.analytics"
    private const val SESSION_ID = "session_id"
    private const val TIMEOUT_MS = 15_000

    private val log: Logger = Logger.getLogger("CoreAnalytics")

    private var config: CoreAnalyticsConfig? = null
    private var baseProperties: CoreAnalyticsBaseProperties? = null
    /** Changes from modifyBaseProperties, laid over the base properties (kept across initialize). */
    private val modifiedProperties = LinkedHashMap<String, FactProperty>()
    private var sessionId: String? = null

    /** Posts the facts one at a time, in the order tracked, off the caller's thread. */
    private val sender: ExecutorService = Executors.newSingleThreadExecutor { task ->
        Thread(task, "CoreAnalytics-sender").apply { isDaemon = true }
    }

    /**
     * Keeps the configuration and base properties; facts tracked from now on are sent. Takes the session id
     * stored by an earlier run, or starts a new session.
     */
    @JvmStatic
    @Synchronized
    fun initialize(context: Context, config: CoreAnalyticsConfig, baseProperties: CoreAnalyticsBaseProperties) {
        this.config = config
        this.baseProperties = baseProperties
        val preferences = preferences(context)
        sessionId = preferences.getString(SESSION_ID, null) ?: newSessionId(context)
    }

    /** Sets (or adds) base properties; they go with every fact tracked from now on. */
    @JvmStatic
    @Synchronized
    fun modifyBaseProperties(properties: Map<String, FactProperty>) {
        modifiedProperties.putAll(properties)
    }

    /** Starts a new session: facts tracked from now on carry a new session id. */
    @JvmStatic
    @Synchronized
    fun regenerateSessionId(context: Context) {
        sessionId = newSessionId(context)
    }

    /** Builds the fact's JSON now, with the current base properties and session, and posts it in the background. */
    @JvmStatic
    fun trackFact(fact: CoreAnalyticsFact) {
        val url: String
        val body: String
        synchronized(this) {
            val config = config
            val base = baseProperties
            if (config == null || base == null) {
                log.warning("CoreAnalyticsAPI is not initialized; fact ${fact.factName} dropped")
                return
            }
            if (config.uri.isBlank()) {
                log.warning("CoreAnalyticsConfig has no URL; fact ${fact.factName} dropped")
                return
            }
            url = config.uri
            body = fact.toJson(base.environment, base.version, base.properties + modifiedProperties, sessionId)
                .toString()
        }
        sender.execute { post(url, body, fact.factName) }
    }

    private fun post(url: String, body: String, factName: String) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.setRequestProperty("Accept", "application/json")
            val bytes = body.toByteArray(StandardCharsets.UTF_8)
            connection.setFixedLengthStreamingMode(bytes.size)
            connection.outputStream.use { it.write(bytes) }
            val code = connection.responseCode
            if (code in 200..299) {
                drain(connection.inputStream)
            } else {
                val answer = drain(connection.errorStream)
                log.warning("fact $factName not accepted by $url: HTTP $code $answer")
            }
        } catch (e: IOException) {
            log.log(Level.WARNING, "fact $factName not sent to $url", e)
        } catch (e: RuntimeException) {
            log.log(Level.WARNING, "fact $factName not sent to $url", e)
        } finally {
            connection?.disconnect()
        }
    }

    /** @return the stream's text (the connection can then be reused), "" for none */
    private fun drain(stream: InputStream?): String =
        stream?.use { String(it.readBytes(), StandardCharsets.UTF_8) } ?: ""

    private fun newSessionId(context: Context): String {
        val id = UUID.randomUUID().toString()
        preferences(context).edit().putString(SESSION_ID, id).apply()
        return id
    }

    private fun preferences(context: Context) =
        (context.applicationContext ?: context).getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
}
