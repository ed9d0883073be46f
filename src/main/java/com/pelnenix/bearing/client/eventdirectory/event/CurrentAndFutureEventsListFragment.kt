/*
 * Lists current and future events. It builds a first-page URL from the base directory URL and the
 * search query held by BaseEventListFragment, then hands that URL to
 * CurrentAndFutureEventsListAsyncTaskLoader under this fragment's loader id. A non-empty query
 * also changes the tracked metric context to search.
 */
package com.pelnenix.bearing.client.eventdirectory.event

import androidx.loader.content.Loader

import com.pelnenix.bearing.R
import com.pelnenix.util.analytics.TrackedParameterContext

import kotlinx.coroutines.ExperimentalCoroutinesApi

@ExperimentalCoroutinesApi
class CurrentAndFutureEventsListFragment() : BaseEventListFragment() {
    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getFirstPageUrl(): String {
        val urlBuilder = baseEventDirectoryUrl
        // Null and empty queries are treated alike, so window=current is the only parameter added.
        // With query "jazz" the URL gains hidden=true, search=jazz and window=current, in that
        // order.
        if (query != null && query!!.isNotEmpty()) {
            urlBuilder.appendQueryParameter("hidden", "true")
            urlBuilder.appendQueryParameter("search", query)
        }
        urlBuilder.appendQueryParameter("window",
                                        "current")
        return urlBuilder.toString()
    }

    override fun getMetricContext(): TrackedParameterContext {
        return if (query != null && query!!.isNotEmpty()) TrackedParameterContext.EVENT_DIRECTORY_CONTEXT_SEARCH else TrackedParameterContext.EVENT_DIRECTORY_CONTEXT_CURRENT_AND_FUTURE
    }

    override fun getLoaderId(): Int {
        return R.id.cc_ed_current_and_future_loader
    }

    @Suppress("UNCHECKED_CAST")
    override fun createLoader(): Loader<List<Any>> {
        return CurrentAndFutureEventsListAsyncTaskLoader(getContext(), getFirstPageUrl()) as Loader<List<Any>>
    }
}
