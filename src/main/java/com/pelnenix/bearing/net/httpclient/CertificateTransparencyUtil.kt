/*
 * Builds the list of host patterns for a named environment. Each known environment gets its own
 * two wildcard patterns. Every environment, including unrecognised ones, also gets the same
 * regional and media host entries. A new mutable list is built on each call.
 */
package com.pelnenix.bearing.net.httpclient

import com.pelnenix.util.Environment

object CertificateTransparencyUtil {

	fun getHosts(env: String): List<String> {
		// The string is mapped through Environment.fromString, and any value that does not match
		// the four listed branches falls to else.
		return when (Environment.fromString(env)) {
			Environment.PRODUCTION -> {
				mutableListOf(
					"*.eventsapp.example",
					"*.portal.eventsapp.example",
				).apply {
					add("*.eur.eventsapp.example")
					add("*.portal.eur.eventsapp.example")
					add("media-cdn.example")
				}
			}
			Environment.STAGING -> {
				mutableListOf(
					"*.staging.eventsapp.example",
					"*.portal.staging.eventsapp.example",
				).apply {
					add("*.eur.eventsapp.example")
					add("*.portal.eur.eventsapp.example")
					add("media-cdn.example")
				}
			}
			Environment.QA -> {
				mutableListOf(
					"*.qa.eventsapp.example",
					"*.portal.qa.eventsapp.example",
				).apply {
					add("*.eur.eventsapp.example")
					add("*.portal.eur.eventsapp.example")
					add("media-cdn.example")
				}
			}
			Environment.HOTFIX -> {
				mutableListOf(
					"*.hotfix.eventsapp.example",
					"*.portal.hotfix.eventsapp.example",
				).apply {
					add("*.eur.eventsapp.example")
					add("*.portal.eur.eventsapp.example")
					add("media-cdn.example")
				}
			}
			else -> {
				// Unknown environments get only the three shared entries.
				listOf<String>().toMutableList().apply {
					add("*.eur.eventsapp.example")
					add("*.portal.eur.eventsapp.example")
					add("media-cdn.example")
				}
			}
		}
	}
}
