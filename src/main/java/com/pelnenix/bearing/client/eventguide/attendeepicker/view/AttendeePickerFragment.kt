/*
 * Lets the user search attendees from the content provider and collect chosen ones as chips in the
 * attendees field. Arguments supply attendees that cannot be removed and a type string that sets
 * the title and empty-list text. The view model holds the selection and updates the screen through
 * the AttendeePickerView callbacks. Typing restarts a cursor loader whose query leaves out already
 * selected idents and the current user, and each result cursor is swapped into the adapter. The
 * view model is created in onCreate, or in onStart if still missing, then attached in onCreateView
 * and detached in onDestroyView.
 */
package com.pelnenix.bearing.client.eventguide.attendeepicker.view

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProviders
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.attendeepicker.adapter.AttendeesSearchRecyclerAdapter
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModel
import com.pelnenix.bearing.client.eventguide.attendeepicker.viewmodel.AttendeePickerViewModelFactory
import com.pelnenix.bearing.client.global.controller.RecyclerFragment
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.model.contentprovider.AttendeeContentProvider
import com.pelnenix.bearing.client.util.db.DatabaseQueryHelper
import com.pelnenix.bearing.databinding.AttendeeChipLayoutBinding
import com.pelnenix.bearing.databinding.AttendeePickerLayoutBinding
import com.pelnenix.view.EmptyListViewHolder

class AttendeePickerFragment : RecyclerFragment(), LoaderManager.LoaderCallbacks<Cursor>, AttendeePickerView {

    private var binding: AttendeePickerLayoutBinding? = null
    private var adapter: AttendeesSearchRecyclerAdapter? = null
    private var viewModel: AttendeePickerViewModel? = null
    /**
     * Last term passed to onPerformSearch; onActivityCreated starts the loader with it.
     */
    private var searchTerm = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passes true only on a fresh creation, so the selection is read from the arguments once
        // and not on every recreation.
        initViewModel(arguments, savedInstanceState == null)
    }

    override fun onStart() {
        super.onStart()
        // Fallback creation; it never restores the selection from the arguments.
        if (viewModel == null) {
            initViewModel(arguments, false)
        }
    }

    /**
     * Reads the immutable attendees from the arguments, or uses an empty array if either is
     * missing. ViewModelProviders returns the model already scoped to this fragment if there is
     * one, so the factory's array only matters the first time.
     */
    private fun initViewModel(args: Bundle?, restoreSelectedAttendees: Boolean) {
        var immutableAttendees = arrayOf<Attendee>()
        if (args != null) {
            val parcelableArray = args.getParcelableArray(Companion.IMMUTABLE_ATTENDEES_KEY)
            if (parcelableArray != null) {
                immutableAttendees = SyncObject.restoreObjectFromParcelableArray(parcelableArray, Attendee::class.java).toTypedArray()
            }
        }
        val viewModelFactory = AttendeePickerViewModelFactory(immutableAttendees)
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(AttendeePickerViewModel::class.java)
        if (restoreSelectedAttendees) {
            viewModel?.restoreData(args)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            binding = DataBindingUtil.bind(view)
            // Starts with no cursor; onLoadFinished supplies one.
            adapter = AttendeesSearchRecyclerAdapter(null, viewModel)
            val recyclerView = recyclerView
            recyclerView.adapter = adapter

            val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            recyclerView.addItemDecoration(itemDecoration)

            // Hide the keyboard as soon as the user starts dragging the list
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Only the start of a user drag hides the keyboard; settling or programmatic
                    // scrolls leave it open.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        val focusedView = activity?.currentFocus
                        if (focusedView != null) {
                            val inputManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            inputManager?.hideSoftInputFromWindow(focusedView.windowToken, 0)
                        }
                    }
                }
            })

            // Attached only after the binding and adapter exist, so callbacks through
            // AttendeePickerView have views to work on.
            viewModel?.onAttachView(this)
            viewModel?.restoreViews()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupResources()
        binding?.searchField?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Terms under two characters search with an empty string. For example, "a" lists
                // everyone, while "al" filters.
                if (s != null && s.length >= 2) {
                    onPerformSearch(s.toString())
                } else {
                    onPerformSearch("")
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    /**
     * Leaves the default title and texts if there are no arguments or the type string matches no
     * Type name. The match ignores case because of the uppercasing, so "message" selects MESSAGE.
     */
    private fun setupResources() {
        val args = arguments ?: return
        val emptyList = EmptyListViewHolder(view)
        val type = (args.getString("type") ?: "").toUpperCase()
        // Checked first because valueOf throws IllegalArgumentException on an unknown name.
        if (AttendeePickerViewModel.Type.values().any { it.name == type }) {
            val viewModelType = AttendeePickerViewModel.Type.valueOf(type)
            when (viewModelType) {
                AttendeePickerViewModel.Type.APPOINTMENT -> {
                    activity?.setTitle(getString(R.string.schedule_add_invitees_title))
                    emptyList.setDescriptionText(getString(R.string.schedule_add_invitees_empty_set))
                    binding?.searchIcon?.visibility = View.VISIBLE
                    binding?.searchText?.visibility = View.GONE
                }
                AttendeePickerViewModel.Type.MESSAGE -> {
                    activity?.title = "New Message"
                    emptyList.setDescriptionText("Find invitees for messaging")
                    binding?.searchIcon?.visibility = View.GONE
                    binding?.searchText?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initLoader reuses an existing loader and its last result. Only searches restart it.
        startLoader(false, searchTerm)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the view model calling into views that are being destroyed.
        viewModel?.onDetachView()
    }

    override fun getListUri(): Uri = AttendeeContentProvider.getUri("attendees")

    override fun getContentId(): Int = R.layout.attendee_picker_layout

    override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<Cursor> {

        // Matches the term against the first name, the last name, or "first last". Empty or null
        // parts become a space, so the combined string is still built.
        val attendeeWhereClause = "(a.first_name " + DatabaseQueryHelper.getSingleBoundedLikeStatement() +
                " OR a.last_name " + DatabaseQueryHelper.getSingleBoundedLikeStatement() +
                " OR coalesce(nullif(a.first_name,''), ' ') || ' ' || " +
                "coalesce(nullif(a.last_name, ''),' ') " + DatabaseQueryHelper.getSingleBoundedLikeStatement() +")"

        // The visibility flag is accepted in any of its three stored forms.
        var whereClause = "(visible_on_attendee_list = '1' OR visible_on_attendee_list = 't' OR visible_on_attendee_list = 'true') AND " + attendeeWhereClause
        val selected = viewModel?.attendeesIdent ?: mutableSetOf()
        // The current user is always excluded from the results.
        selected.add(User.getInstance().ident)
        // Each ident is quoted with its single quotes doubled, so O'Neil becomes 'O''Neil'.
        whereClause += "AND a.ident NOT IN (${selected.joinToString(", ") { "'${it.replace("'", "''")}'" }})"

        val searchTerm = bundle?.getString(SEARCH_TERM_KEY, "")
        // A non-empty term is turned into a bound LIKE value. An empty term is passed through as
        // it is.
        val args = arrayOf(if (!searchTerm.isNullOrEmpty()) DatabaseQueryHelper.getBoundedLikeValue(searchTerm!!) else searchTerm)

        // Sorts without regard to case by first name, last name, then suffix. Nulls count as
        // empty, so they sort first.
        val sortOrder = "COALESCE(a.first_name,'') COLLATE NOCASE ASC, " +
                "COALESCE(a.last_name,'') COLLATE NOCASE ASC, " +
                "COALESCE(a.suffix,'') COLLATE NOCASE ASC"

        val columns: Array<String> = Attendee.COLUMNS
        // Throws if the fragment is not attached to a context.
        return CursorLoader(context ?: throw NullPointerException(), listUri, AttendeeContentProvider.getProjection(columns),
                whereClause, args, sortOrder)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        adapter?.swapCursor(data)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's reference to the cursor the loader is releasing.
        adapter?.swapCursor(null)
    }

    /**
     * Stores the term, gives it to the adapter and re-runs the query, which also picks up the
     * current selection exclusions.
     */
    fun onPerformSearch(searchTerm: String) {
        this.searchTerm = searchTerm
        adapter?.setSearchTerm(searchTerm)
        startLoader(true, searchTerm)
    }

    private fun startLoader(reload: Boolean, searchTerm: String) {
        val bundle = Bundle()
        bundle.putString(SEARCH_TERM_KEY, searchTerm)
        if (reload) {
            // Restarting is needed because initLoader would ignore the new bundle if the loader
            // already exists.
            loaderManager.restartLoader(R.id.cc_add_attendees_loader, bundle, this)
        } else {
            loaderManager.initLoader(R.id.cc_add_attendees_loader, bundle, this)
        }
    }

    /**
     * Inflates a chip bound to the attendee and the view model, without attaching it to its
     * parent, then inserts it.
     */
    override fun addAttendeeToView(attendee: Attendee, isRemovable: Boolean) {
        val layoutInflater = LayoutInflater.from(context)
        val dataBinding = AttendeeChipLayoutBinding.inflate(layoutInflater, binding?.attendeesField,
                false)
        dataBinding.attendee = attendee
        dataBinding.isRemovable = isRemovable
        dataBinding.viewModel = viewModel
        // Inserts before the last child. With 3 children the index is 2, so chips stay ahead of
        // the final child. An empty field gives index 0.
        val insertIndex = (binding?.attendeesField?.childCount?.takeIf { it > 0 } ?: 1) - 1
        binding?.attendeesField?.addView(dataBinding.root, insertIndex)
    }

    override fun removeAttendeeFromView(view: View) { binding?.attendeesField?.removeView(view) }

    override fun clearSearchView() { binding?.searchField?.setText("") }

    /**
     * Re-runs the search with the current text as it is. Unlike the text watcher, it applies no
     * two-character minimum.
     */
    override fun reloadList() {
        val text = binding?.searchField?.text
        onPerformSearch(text.toString())
    }

    /**
     * Null until the view model has been created.
     */
    val selectedAttendees: ArrayList<Attendee>?
        get() = viewModel?.selectedAttendees

    companion object {
        /**
         * Arguments key for a parcelable array of attendees that cannot be removed.
         */
        const val IMMUTABLE_ATTENDEES_KEY = "immutableAttendees"
        /**
         * Key for the search term in the loader's bundle.
         */
        private const val SEARCH_TERM_KEY = "searchTerm"
    }

}
