/*
 * Builds the event guide's home screen from a data-bound layout. onCreate gets the GuideViewModel,
 * and onCreateView binds it and sets up the card list, the app-bar content and pull to refresh.
 * onResume then asks the view model for cards. The view model's loading flag drives the refresh
 * spinner through a property callback that lives from onCreateView to onDestroyView. A countdown
 * view model exists only while the event has not started, and its timer runs between onStart and
 * onStop. The binding and the countdown are dropped in onDestroyView, so they are reached only
 * through nullable references.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.pelnenix.bearing.client.eventguide.guide.util.GuideHelper
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.CountdownViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.EventLockupViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.LaunchItem
import com.pelnenix.bearing.databinding.EventCountdownLayoutBinding
import com.pelnenix.bearing.databinding.EventLockupLayoutBinding
import com.pelnenix.bearing.databinding.NaxGuideLayoutBinding
import com.pelnenix.bearing.databinding.QuickLinksLayoutBinding

/**
 * Home of a NAX event's guide (nax_guide_layout): the event's lockup, the countdown to its start and the quick
 * links in a collapsing app bar, whose collapsed toolbar keeps the quick links, above the cards of
 * [GuideViewModel]. The cards are loaded each time the screen comes back and on pull to refresh.
 */
class GuideFragment : Fragment() {

    private lateinit var viewModel: GuideViewModel
    private var binding: NaxGuideLayoutBinding? = null
    private var countdownViewModel: CountdownViewModel? = null

    /**
     * Copies the loading flag to the spinner on each change; the safe call on binding makes a
     * notification after onDestroyView do nothing.
     */
    private val loadingCallback = object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            binding?.swipeRefreshContainer?.isRefreshing = viewModel.loading.get()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the fragment, so the view model outlives any single view; this is why the
        // loading callback is removed when the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(GuideViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = NaxGuideLayoutBinding.inflate(inflater, container, false)
        this.binding = binding

        binding.setViewModel(viewModel)
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        binding.recyclerView.adapter = GuideCardsAdapter()

        bindAppBarContent(binding)

        // The listener only starts a load; the spinner is turned off by loadingCallback once
        // loading becomes false.
        binding.swipeRefreshContainer.setOnRefreshListener { viewModel.loadCards() }
        viewModel.loading.addOnPropertyChangedCallback(loadingCallback)

        // The collapsed toolbar shows the quick links once the expanded ones have scrolled away;
        // pull to refresh only works with the app bar fully expanded.
        binding.appbar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val collapsed = appBarLayout.totalScrollRange + verticalOffset == 0
            // Example: with totalScrollRange 300 and verticalOffset -300, the sum is 0, so the
            // collapsed quick links show. INVISIBLE rather than GONE keeps their space in the
            // toolbar.
            binding.quickLinksCollapsed.root.visibility = if (collapsed) View.VISIBLE else View.INVISIBLE
            binding.swipeRefreshContainer.isEnabled = verticalOffset == 0
        })

        GuideHelper.addDiagnosticTool(binding.quickLinksToolbar)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set once the view exists, so any LiveData the layout uses is observed with the view's
        // lifecycle.
        binding?.setLifecycleOwner(viewLifecycleOwner)
    }

    override fun onStart() {
        super.onStart()
        // Null when there is no selected event or the event has already started, so no timer runs
        // then.
        countdownViewModel?.startTimer()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so coming back from another screen reloads
        // the cards.
        viewModel.loadCards()
    }

    override fun onStop() {
        countdownViewModel?.stopTimer()
        super.onStop()
    }

    override fun onDestroyView() {
        viewModel.loading.removeOnPropertyChangedCallback(loadingCallback)
        countdownViewModel = null
        // Dropped so the fragment keeps no reference to a destroyed view; later code reaches the
        // binding only through safe calls.
        binding = null
        super.onDestroyView()
    }

    /** Binds the lockup, countdown and quick links layouts included in the app bar. */
    private fun bindAppBarContent(binding: NaxGuideLayoutBinding) {
        // Read once per view creation; the countdown decision below uses this value.
        val event = Event.getSelectedEvent()
        // The same instance feeds both the collapsed toolbar and the expanded links, so both show
        // the same items.
        val quickLinks = QuickLinksViewModel(LaunchItem.getAllViewableItems())
        binding.quickLinksCollapsed.setViewModel(quickLinks)

        val expandedContent = binding.appbarExpandedContent
        // Each child of the expanded content has its own generated binding type, and the when
        // statement picks the view model by that type; a binding of any other type matches no
        // branch.
        for (i in 0 until expandedContent.childCount) {
            when (val included = DataBindingUtil.bind<ViewDataBinding>(expandedContent.getChildAt(i))) {
                is EventLockupLayoutBinding -> included.setViewModel(EventLockupViewModel())
                is EventCountdownLayoutBinding -> {
                    // A missing event, or one that has already started, hides the countdown and
                    // leaves countdownViewModel null, so onStart and onStop skip the timer.
                    if (event != null && !event.hasStarted()) {
                        val countdown = CountdownViewModel(event.startDate)
                        countdownViewModel = countdown
                        included.setViewModel(countdown)
                    } else {
                        included.root.visibility = View.GONE
                    }
                }
                is QuickLinksLayoutBinding -> included.setViewModel(quickLinks)
            }
        }
    }
}
