/*
 * Connects a list-item view model to a row made of a root LinearLayout with an icon image, a title
 * text and a badge text. setViewModel and property-change callbacks only set bits in a long dirty
 * mask and call requestRebind. The rebind pass, executeBindings, takes a snapshot of the mask and
 * clears it under the object lock, calls only the getters whose bits are set and then writes to
 * the views. A tap on the root goes through one generated click callback to
 * _internalCallbackOnClick, which forwards it to the view model's onClick when one is set.
 */
package com.pelnenix.bearing.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class MeListItemBindingImpl extends MeListItemBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;

    public MeListItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns a 4-slot array indexed by the layout's bound views. There are no
        // includes and no id-only views, so by the casts slot 0 is the root, 1 the icon, 2 the
        // title and 3 the badge.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private MeListItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves observer slot 0. setViewModel fills that slot, and
        // onFieldChange routes changes from it.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.StyledTextView) bindings[3]
            , (com.pelnenix.view.StyledImageView) bindings[1]
            , (com.pelnenix.view.StyledTextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.meListItemBadge.setTag(null);
        this.meListItemIcon.setTag(null);
        this.meListItemTitle.setTag(null);
        // The root is tagged with this binding so the binding can later be found from the view.
        setRootTag(root);
        // listeners
        mCallback6 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 (bit 5) falls inside every combined mask below (0x21, 0x23, 0x25, 0x29,
                // 0x31). A full invalidation therefore rebinds every view, and it is the only case
                // that attaches the click listener. Plain assignment is enough because every other
                // bit is implied.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 24 is the id this binding uses for its viewModel variable, as notifyPropertyChanged(24)
        // shows. Any other id returns false and changes nothing.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel ViewModel) {
        // Slot 0 moves the property-change observer from the previous view model to this one, so
        // its later notifications reach onFieldChange with localFieldId 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0 appears in every read mask, so a new view model (or null) re-reads all five
            // values.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps notified property ids to dirty bits. Id 0, a change to all properties, maps to 0x1. Id
     * 31 maps to 0x2 (icon), 33 to 0x4 (title), 34 to 0x8 (badge count) and 43 to 0x10 (badged).
     * Returning true tells the base class a rebind is needed; unknown ids return false.
     */
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The mask is cleared inside the same lock that reads it. A change that arrives during
            // this pass then sets fresh bits for the next pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelGetContentDescriptionRootGetContext = null;
        int viewModelIcon = 0;
        com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel viewModel = mViewModel;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelBadgeCount = null;
        boolean viewModelBadged = false;
        int viewModelBadgedViewVISIBLEViewGONE = 0;

        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x21L) != 0) {

                    // With no view model the defaults stay in place: null content description and
                    // texts, icon 0, and badged false, which hides the badge.
                    if (viewModel != null) {
                        // read viewModel.getContentDescription(context)
                        viewModelGetContentDescriptionRootGetContext = viewModel.getContentDescription(getRoot().getContext());
                    }
            }
            if ((dirtyFlags & 0x23L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.icon
                        viewModelIcon = viewModel.getIcon();
                    }
            }
            if ((dirtyFlags & 0x25L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.badgeCount
                        viewModelBadgeCount = viewModel.getBadgeCount();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.badged
                        viewModelBadged = viewModel.isBadged();
                    }
                if((dirtyFlags & 0x31L) != 0) {
                    if(viewModelBadged) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }


                    // read viewModel.badged ? View.VISIBLE : View.GONE
                    viewModelBadgedViewVISIBLEViewGONE = ((viewModelBadged) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }
        // batch finished
        if ((dirtyFlags & 0x21L) != 0) {
            // api target 4
            if(getBuildSdkInt() >= 4) {

                this.mboundView0.setContentDescription(viewModelGetContentDescriptionRootGetContext);
            }
        }
        // mCallback6 never changes, so it is attached only on a full invalidation and not on each
        // view model change.
        if ((dirtyFlags & 0x20L) != 0) {
            // api target 1

            this.mboundView0.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.meListItemBadge, viewModelBadgeCount);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // api target 1

            this.meListItemBadge.setVisibility(viewModelBadgedViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // api target 1

            this.meListItemIcon.setImageResource(viewModelIcon);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            // api target 1

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.meListItemTitle, viewModelTitle);
        }
    }
    // Listener Stub Implementations
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.pelnenix.bearing.client.eventguide.me.viewmodel.MeListItemViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // mViewModel is read once into a local, so the null check and the onClick call use the
        // same reference even if setViewModel runs in between.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.onClick(callbackArg_0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): viewModel.icon
        flag 2 (0x3L): viewModel.title
        flag 3 (0x4L): viewModel.badgeCount
        flag 4 (0x5L): viewModel.badged
        flag 5 (0x6L): null
        flag 6 (0x7L): viewModel.badged ? View.VISIBLE : View.GONE
        flag 7 (0x8L): viewModel.badged ? View.VISIBLE : View.GONE
    flag mapping end*/
    //end
}
