/*
 * Binds a root LinearLayout that includes four quick_link_item layouts, each with its own
 * QuickLinkItemBinding. It takes a QuickLinksViewModel and a compact flag. On rebind it hands each
 * child one of the view model's four quick link models and the shared compact value, then runs
 * each child's bindings in the same pass. invalidateAll, hasPendingBindings and setLifecycleOwner
 * are all forwarded to the four children so the parent and children stay in step.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class QuickLinksLayoutBindingImpl extends QuickLinksLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The table has room for the 5 bound entries. The setIncludes call at index 0 says the
        // root holds four includes of R.layout.quick_link_item, whose bindings go to slots 1–4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0, 
            new String[] {"quick_link_item", "quick_link_item", "quick_link_item", "quick_link_item"},
            new int[] {1, 2, 3, 4},
            new int[] {com.pelnenix.bearing.R.layout.quick_link_item,
                com.pelnenix.bearing.R.layout.quick_link_item,
                com.pelnenix.bearing.R.layout.quick_link_item,
                com.pelnenix.bearing.R.layout.quick_link_item});
        sViewsWithIds = null;
    }

    public QuickLinksLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 slots are the root LinearLayout (0) and the four included child bindings (1–4),
        // matching the casts below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private QuickLinksLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observer slots, 0–3, one per child binding, routed by onFieldChange to
        // onChangeQuickLink1 through onChangeQuickLink4.
        super(bindingComponent, root, 4
            , (com.pelnenix.bearing.databinding.QuickLinkItemBinding) bindings[1]
            , (com.pelnenix.bearing.databinding.QuickLinkItemBinding) bindings[2]
            , (com.pelnenix.bearing.databinding.QuickLinkItemBinding) bindings[3]
            , (com.pelnenix.bearing.databinding.QuickLinkItemBinding) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.quickLinks.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x40 (bit 6) is in both the view model mask 0x50 and the compact mask 0x60, so a
                // full invalidation re-sends every child setter. The children are also
                // invalidated, so each redraws everything.
                mDirtyFlags = 0x40L;
        }
        quickLink1.invalidateAll();
        quickLink2.invalidateAll();
        quickLink3.invalidateAll();
        quickLink4.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work counts if this mask is non-zero or if any of the four children has pending
        // bindings.
        if (quickLink1.hasPendingBindings()) {
            return true;
        }
        if (quickLink2.hasPendingBindings()) {
            return true;
        }
        if (quickLink3.hasPendingBindings()) {
            return true;
        }
        if (quickLink4.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24 is the viewModel variable id and 2 is the compact id, matching the
        // notifyPropertyChanged calls. Any other id returns false.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel) variable);
        }
        else if (2 == variableId) {
            // The cast unboxes a Boolean, so passing null for id 2 throws a NullPointerException.
            setCompact((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel ViewModel) {
        // The view model is not registered for observation. Its quick link getters are re-read
        // only when setViewModel or invalidateAll runs, not when the view model reports a change.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }
    @Override
    public void setCompact(boolean Compact) {
        this.mCompact = Compact;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Each child gets the same lifecycle owner as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        quickLink1.setLifecycleOwner(lifecycleOwner);
        quickLink2.setLifecycleOwner(lifecycleOwner);
        quickLink3.setLifecycleOwner(lifecycleOwner);
        quickLink4.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeQuickLink1((com.pelnenix.bearing.databinding.QuickLinkItemBinding) object, fieldId);
            case 1 :
                return onChangeQuickLink2((com.pelnenix.bearing.databinding.QuickLinkItemBinding) object, fieldId);
            case 2 :
                return onChangeQuickLink3((com.pelnenix.bearing.databinding.QuickLinkItemBinding) object, fieldId);
            case 3 :
                return onChangeQuickLink4((com.pelnenix.bearing.databinding.QuickLinkItemBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only property id 0 (all properties) from the first child marks a bit; other ids return
     * false. The three methods below do the same for 0x2, 0x4 and 0x8. No mask in executeBindings
     * tests these bits. They only make the mask non-zero, while the executeBindingsOn calls run
     * the children on every pass.
     */
    private boolean onChangeQuickLink1(com.pelnenix.bearing.databinding.QuickLinkItemBinding QuickLink1, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink2(com.pelnenix.bearing.databinding.QuickLinkItemBinding QuickLink2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink3(com.pelnenix.bearing.databinding.QuickLinkItemBinding QuickLink3, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeQuickLink4(com.pelnenix.bearing.databinding.QuickLinkItemBinding QuickLink4, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock so a change that arrives during this pass is kept
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.QuickLinksViewModel viewModel = mViewModel;
        boolean compact = mCompact;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModelQuickLink1 = null;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModelQuickLink2 = null;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModelQuickLink3 = null;
        com.pelnenix.bearing.client.eventguide.more.MoreListItemViewModel viewModelQuickLink4 = null;

        if ((dirtyFlags & 0x50L) != 0) {



                // With no view model all four locals stay null, and each child is then given a
                // null model.
                if (viewModel != null) {
                    // read viewModel.quickLink1
                    viewModelQuickLink1 = viewModel.getQuickLink1();
                    // read viewModel.quickLink2
                    viewModelQuickLink2 = viewModel.getQuickLink2();
                    // read viewModel.quickLink3
                    viewModelQuickLink3 = viewModel.getQuickLink3();
                    // read viewModel.quickLink4
                    viewModelQuickLink4 = viewModel.getQuickLink4();
                }
        }
        // This uses the same 0x50 mask as the read block, so the children only receive values that
        // were just read, never the null defaults from a skipped read.
        if ((dirtyFlags & 0x50L) != 0) {

            this.quickLink1.setViewModel(viewModelQuickLink1);
            this.quickLink2.setViewModel(viewModelQuickLink2);
            this.quickLink3.setViewModel(viewModelQuickLink3);
            this.quickLink4.setViewModel(viewModelQuickLink4);
        }
        // Example: a pass started only by setCompact has mask 0x20. 0x20 & 0x50 is 0, so the view
        // models are left alone. 0x20 & 0x60 is non-zero, so only compact is pushed.
        if ((dirtyFlags & 0x60L) != 0) {

            this.quickLink1.setCompact(compact);
            this.quickLink2.setCompact(compact);
            this.quickLink3.setCompact(compact);
            this.quickLink4.setCompact(compact);
        }
        // The children are executed now, after the setters above marked them dirty, so the whole
        // quick-links block updates in this one pass.
        executeBindingsOn(quickLink1);
        executeBindingsOn(quickLink2);
        executeBindingsOn(quickLink3);
        executeBindingsOn(quickLink4);
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
