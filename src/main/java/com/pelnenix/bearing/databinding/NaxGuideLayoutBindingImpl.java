/*
 * Binds the event guide screen: a coordinator root with a collapsing app bar, a toolbar, a
 * swipe-refresh container and a RecyclerView, plus four included sub-layout bindings. A
 * GuideViewModel set through setViewModel or setVariable supplies three observables (loading,
 * cards and changed card positions), and onFieldChange turns a change in each into one bit of
 * mDirtyFlags. executeBindings takes a snapshot of those bits and re-reads, re-registers and
 * pushes to the RecyclerView only the groups that a set bit covers. Invalidation, pending-binding
 * checks, lifecycle owners and execution are each passed on to the four included bindings after
 * this binding's own work.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class NaxGuideLayoutBindingImpl extends NaxGuideLayoutBinding {

    /**
     * Slot plan for mapBindings, 13 slots in total: slot 1, a LinearLayout, holds three includes
     * in slots 4 to 6, and slot 2, the Toolbar, holds one quick links include in slot 7.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(1, 
            new String[] {"event_lockup_layout", "event_countdown_layout", "quick_links_layout"},
            new int[] {4, 5, 6},
            new int[] {com.pelnenix.bearing.R.layout.event_lockup_layout,
                com.pelnenix.bearing.R.layout.event_countdown_layout,
                com.pelnenix.bearing.R.layout.quick_links_layout});
        sIncludes.setIncludes(2, 
            new String[] {"quick_links_layout"},
            new int[] {7},
            new int[] {com.pelnenix.bearing.R.layout.quick_links_layout});
        // Views found only by resource id get slots 8 to 12; executeBindings never writes to any
        // of them.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.pelnenix.bearing.R.id.appbar, 8);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.collapsing_toolbar, 9);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.sm_layout_banner, 10);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.appbar_extra_margin, 11);
        sViewsWithIds.put(com.pelnenix.bearing.R.id.swipe_refresh_container, 12);
    }
    /**
     * Bindings of the three includes inside slot 1. This class forwards invalidation, lifecycle
     * and execution calls to them but sets no variables on them.
     */
    @Nullable
    private final com.pelnenix.bearing.databinding.EventLockupLayoutBinding mboundView11;
    @Nullable
    private final com.pelnenix.bearing.databinding.EventCountdownLayoutBinding mboundView12;
    @Nullable
    private final com.pelnenix.bearing.databinding.QuickLinksLayoutBinding mboundView13;

    /**
     * mapBindings walks the inflated root and fills a 13-slot array using sIncludes and
     * sViewsWithIds; the private constructor then casts each slot to its field.
     */
    public NaxGuideLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private NaxGuideLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is the count of observed local fields, which matches the cases 0 to 3 handled in
        // onFieldChange.
        super(bindingComponent, root, 4
            , (com.google.android.material.appbar.AppBarLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[1]
            , (com.pelnenix.view.StyledLinearLayout) bindings[11]
            , (com.google.android.material.appbar.CollapsingToolbarLayout) bindings[9]
            , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
            , (com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) bindings[7]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[12]
            );
        // Tags on the bound views are cleared once mapBindings has located them, and setRootTag
        // below links the root view to this binding.
        this.appbarExpandedContent.setTag(null);
        this.mainContent.setTag(null);
        // Each include's binding is registered as contained, so it is tracked as a child of this
        // binding.
        this.mboundView11 = (com.pelnenix.bearing.databinding.EventLockupLayoutBinding) bindings[4];
        setContainedBinding(this.mboundView11);
        this.mboundView12 = (com.pelnenix.bearing.databinding.EventCountdownLayoutBinding) bindings[5];
        setContainedBinding(this.mboundView12);
        this.mboundView13 = (com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) bindings[6];
        setContainedBinding(this.mboundView13);
        this.quickLinksToolbar.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first pass applies every value, including compact mode on
        // the collapsed quick links.
        invalidateAll();
    }

    /**
     * Sets only bit 0x20. Every mask in executeBindings includes 0x20, so this one bit forces
     * every group to be recomputed. The includes are invalidated before requestRebind schedules
     * the pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        mboundView11.invalidateAll();
        mboundView12.invalidateAll();
        mboundView13.invalidateAll();
        quickLinksCollapsed.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true as soon as this binding, or any of the four includes checked in order, has
     * dirty bits; the remaining includes are then not asked.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView11.hasPendingBindings()) {
            return true;
        }
        if (mboundView12.hasPendingBindings()) {
            return true;
        }
        if (mboundView13.hasPendingBindings()) {
            return true;
        }
        if (quickLinksCollapsed.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Only variable id 24 is accepted, and it is routed to setViewModel. Any other id returns
     * false, so the caller knows the variable does not belong to this layout. A value of the wrong
     * type for id 24 throws ClassCastException.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x10 is part of every executeBindings group, so a new view model, or null, makes all
     * three observables be re-read and re-registered. The view model object itself is not
     * registered for change events; only its observable fields are.
     */
    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    /**
     * Each include gets the same owner, so their lifecycle-aware observation follows this one.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView11.setLifecycleOwner(lifecycleOwner);
        mboundView12.setLifecycleOwner(lifecycleOwner);
        mboundView13.setLifecycleOwner(lifecycleOwner);
        quickLinksCollapsed.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * localFieldId is the slot passed to updateRegistration: 0 is loading, 1 is changed positions,
     * 2 is the collapsed quick links binding and 3 is cards. Returning true marks the change as
     * relevant.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelCardChangedPositions((androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>>) object, fieldId);
            case 2 :
                return onChangeQuickLinksCollapsed((com.pelnenix.bearing.databinding.QuickLinksLayoutBinding) object, fieldId);
            case 3 :
                return onChangeViewModelCards((androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>>) object, fieldId);
        }
        return false;
    }
    /**
     * Each of the four handlers reacts only to fieldId 0 and sets one dirty bit: 0x1 loading, 0x2
     * changed positions, 0x4 quick links, 0x8 cards.
     */
    private boolean onChangeViewModelLoading(androidx.databinding.ObservableBoolean ViewModelLoading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCardChangedPositions(androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>> ViewModelCardChangedPositions, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * No mask in executeBindings tests bit 0x4, so a change here only leads to a pass that
     * executes the included bindings.
     */
    private boolean onChangeQuickLinksCollapsed(com.pelnenix.bearing.databinding.QuickLinksLayoutBinding QuickLinksCollapsed, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCards(androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>> ViewModelCards, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears mDirtyFlags under the lock, so a change that arrives mid-pass sets fresh
     * bits for the next pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelNotLoading = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideViewModel viewModel = mViewModel;
        androidx.databinding.ObservableBoolean viewModelLoading = null;
        java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard> viewModelCards = null;
        java.util.Set<java.lang.Integer> viewModelCardChangedPositionsGet = null;
        androidx.databinding.ObservableField<java.util.Set<java.lang.Integer>> viewModelCardChangedPositions = null;

        // 0x3b is the union of the three groups below: 0x31 loading, 0x32 changed positions and
        // 0x38 cards. Each group also includes 0x10 for a new view model and 0x20 for full
        // invalidation.
        if ((dirtyFlags & 0x3bL) != 0) {


            // Example: loading flips and onChangeViewModelLoading sets 0x1. 0x1 & 0x31 is nonzero
            // while 0x1 & 0x32 and 0x1 & 0x38 are zero, so only visibility is recomputed and the
            // cards are not touched.
            if ((dirtyFlags & 0x31L) != 0) {

                    // read viewModel != null ? viewModel.loading : null
                    viewModelLoading = (viewModel != null) ? viewModel.getLoading() : null;
                    // With no view model, or no loading field, this stays false, so
                    // viewModelNotLoading becomes true and the list is shown.
                    boolean viewModelLoadingViewModelLoadingGet = false;

                    // Points slot 0 at whatever field object was just read, null included.
                    updateRegistration(0, viewModelLoading);

                    if (viewModelLoading != null) {
                        // read viewModelLoading.get()
                        viewModelLoadingViewModelLoadingGet = viewModelLoading.get();
                    }


                    // the list is shown while nothing is loading
                    viewModelNotLoading = !viewModelLoadingViewModelLoadingGet;
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    // read viewModel != null ? viewModel.cardChangedPositions : null
                    viewModelCardChangedPositions = (viewModel != null) ? viewModel.getCardChangedPositions() : null;

                    // Slot 1 now follows the current changed-positions field, so replacing that
                    // set triggers onChangeViewModelCardChangedPositions.
                    updateRegistration(1, viewModelCardChangedPositions);


                    // A null field leaves the set null, and that null is what
                    // setRecyclerViewChangedPositions receives.
                    if (viewModelCardChangedPositions != null) {
                        // read viewModel.cardChangedPositions.get()
                        viewModelCardChangedPositionsGet = viewModelCardChangedPositions.get();
                    }
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    androidx.databinding.ObservableField<java.util.List<com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard>> viewModelCardsViewModelCards = null;

                    // read viewModel != null ? viewModel.cards : null
                    viewModelCardsViewModelCards = (viewModel != null) ? viewModel.getCards() : null;

                    // Slot 3 follows the current cards field; a null view model registers null
                    // here.
                    updateRegistration(3, viewModelCardsViewModelCards);


                    if (viewModelCardsViewModelCards != null) {
                        // read viewModel.cards.get()
                        viewModelCards = viewModelCardsViewModelCards.get();
                    }
            }
        }
        // Compact mode is applied only on full invalidation, not when the view model changes.
        if ((dirtyFlags & 0x20L) != 0) {

            this.quickLinksCollapsed.setCompact(true);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.recyclerView, viewModelNotLoading);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            // Within one pass, the card list is pushed before the changed positions.
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setRecyclerViewData(this.recyclerView, viewModelCards);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            com.pelnenix.bearing.client.util.BindingAdaptersKt.setRecyclerViewChangedPositions(this.recyclerView, viewModelCardChangedPositionsGet);
        }
        // The includes run after this binding's own views have been updated.
        executeBindingsOn(mboundView11);
        executeBindingsOn(mboundView12);
        executeBindingsOn(mboundView13);
        executeBindingsOn(quickLinksCollapsed);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces this with 0x20.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
