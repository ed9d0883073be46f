/*
 * Runs a case-insensitive text search over activities, organizations and people, and lists the
 * hits grouped by table. Submitting a query in the SearchView calls search(). search() runs the
 * SQL query on the IO dispatcher, then hands the resulting cursor to the list adapter on the main
 * context. A query passed in the arguments goes through the same submit path. Tapping a row reads
 * that row's table name and oid and opens the matching detail screen. The coroutine job is
 * cancelled and the adapter's cursor is cleared in onDestroy.
 */
package com.pelnenix.bearing.client.eventguide.search

import android.app.SearchManager
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper
import com.pelnenix.bearing.client.util.db.StorageManager
import com.pelnenix.util.coroutines.Dispatchers
import com.pelnenix.view.EmptyListViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The event's full-text search (`nx://fullTextSearch`, or a search intent's query): the sessions, people and
 * organizations whose names or texts hold the submitted words, grouped by kind; a hit opens its detail screen.
 * A search without hits says so.
 */
class FullTextSearchFragment : Fragment(), CoroutineScope {

    /**
     * With a SupervisorJob, a failing search coroutine does not cancel the job, so later submits
     * can still launch in this scope.
     */
    private val job = SupervisorJob()
    /**
     * Every coroutine this fragment launches starts on the Main context and is cancelled with the
     * one job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private lateinit var adapter: FullTextSearchCursorAdapter
    private lateinit var list: ListView
    private lateinit var emptyState: EmptyListViewHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.full_text_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter starts with no cursor, so the list stays empty until the first search
        // delivers hits.
        adapter = FullTextSearchCursorAdapter(context, null, R.layout.list_header, 1, this)
        list = view.requireViewById(R.id.full_text_search_list)
        list.adapter = adapter
        // The adapter's item for a row is cast to a Cursor; open() reads its columns 1 and 2.
        list.setOnItemClickListener { _, _, position, _ -> open(adapter.getItem(position) as Cursor) }
        // The empty-state view becomes the list's empty view only in search(), so the ListView
        // begins showing or hiding it only after a query has run.
        emptyState = EmptyListViewHolder(view.requireViewById(android.R.id.empty))
        val searchView = view.requireViewById<SearchView>(R.id.full_text_search_view)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                search(query)
                // Returning true tells the SearchView the submit was handled, so it starts no
                // search intent of its own.
                searchView.clearFocus()
                return true
            }

            // Returning false leaves typing to the SearchView's default handling, so a search runs
            // only on submit and not on every keystroke.
            override fun onQueryTextChange(newText: String): Boolean = false
        })
        // With the second argument true, setQuery also fires onQueryTextSubmit, so an incoming
        // query is searched as if typed. Null arguments and blank queries leave the field empty.
        arguments?.getString(SearchManager.QUERY)?.takeIf { it.isNotBlank() }?.let { searchView.setQuery(it, true) }
    }

    /** Lists the hits of the query, or the empty state when there are none. */
    fun search(query: String) {
        launch {
            // The text is trimmed before it is bound, so "  keynote " searches for "keynote".
            val hits = withContext(Dispatchers.IO) { query(query.trim()) }
            adapter.changeCursor(hits)
            // The no-results texts are set after each query and name the trimmed text.
            emptyState.setTitleText(getString(R.string.full_text_search_no_results_title))
            emptyState.setDescriptionText(getString(R.string.full_text_search_no_results, query.trim()))
            list.emptyView = emptyState.itemView
        }
    }

    private fun open(hit: Cursor) {
        // Column 1 is entity_table_name and column 2 is oid in SEARCH. When no detail URL can be
        // built, the tap does nothing.
        val url = NavigatorUrl.detailUrlWithTableNameAndOid(hit.getString(1), hit.getString(2)) ?: return
        startActivity(IntentBuilder().buildBaseActivityIntentFromNxUrl(requireContext(), url))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops pending searches, so none delivers a cursor after the
        // fragment is gone.
        cancel()
        // The adapter is only assigned in onViewCreated, which may not have run by the time the
        // fragment is destroyed.
        if (::adapter.isInitialized) {
            adapter.changeCursor(null)
        }
    }

    companion object {
        /**
         * Every column test in SEARCH appends this same fragment, and query() binds a single value
         * for all of them.
         */
        private val LIKE = DatabaseQueryHelper.getSingleBoundedLikeStatement()

        /** The hits (`_id`, table, oid, title), ordered by table, then title. */
        private val SEARCH = "SELECT pk AS _id, 'activities' AS entity_table_name, oid, name AS title FROM activities" +
            " WHERE name$LIKE OR activity_description$LIKE" +
            " UNION ALL SELECT pk, 'organizations', oid, organization_name FROM organizations" +
            " WHERE organization_name$LIKE OR org_description$LIKE" +
            " UNION ALL SELECT pk, 'people', oid, COALESCE(display_name, first_name || ' ' || last_name) FROM people" +
            " WHERE display_name$LIKE OR first_name$LIKE OR last_name$LIKE OR title$LIKE OR organization_name$LIKE OR bio$LIKE" +
            " ORDER BY 2, 4 COLLATE NOCASE"

        /**
         * In SEARCH, "ORDER BY 2, 4" sorts by column position: table name, then title without
         * regard to case. A person's title falls back to first and last name, so a NULL
         * display_name with "Ana" and "Ruiz" gives "Ana Ruiz". Reading count makes a lazily filled
         * cursor do its work here on the IO dispatcher. A null cursor passes through and then
         * shows the empty state.
         */
        private fun query(text: String): Cursor? =
            StorageManager.getInstance().databaseQueryHelper.cursorForRawQuery(SEARCH,
                arrayOf(DatabaseQueryHelper.getBoundedLikeValue(text)))?.also { it.count }
    }
}
