/*
 * Lists past events. It builds a first-page URL from the base directory URL and the search query
 * held by BaseEventListFragment, then hands that URL to PastEventsListAsyncTaskLoader under this
 * fragment's loader id. A non-empty query also changes the tracked metric context from past to
 * search.
 */
package com.pelnenix.bearing.client.eventdirectory.event

import androidx.loader.content.Loader

import com.pelnenix.bearing.R
import com.pelnenix.util.analytics.TrackedParameterContext

import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class PastEventsListFragment() : BaseEventListFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLoaderId(): Int {
        return R.id.cc_ed_past_loader
    }

    fun getFirstPageUrl(): String {
        val urlBuilder = baseEventDirectoryUrl
        // Null and empty queries get only window=past. With query "jazz" the parameters are
        // hidden=true, search=jazz and window=past, in that order.
        if (query != null && query!!.isNotEmpty()) {
            urlBuilder.appendQueryParameter("hidden", "true")
            urlBuilder.appendQueryParameter("search", query)
        }
        urlBuilder.appendQueryParameter("window",
                                        "past")
        return urlBuilder.toString()
    }

    override fun getMetricContext(): TrackedParameterContext {
        return if (query != null && query!!.isNotEmpty()) TrackedParameterContext.EVENT_DIRECTORY_CONTEXT_SEARCH else TrackedParameterContext.EVENT_DIRECTORY_CONTEXT_PAST
    }

    @Suppress("UNCHECKED_CAST")
    override fun createLoader(): Loader<List<Any>> {
        return PastEventsListAsyncTaskLoader(getContext(), getFirstPageUrl()) as Loader<List<Any>>
    }
}
