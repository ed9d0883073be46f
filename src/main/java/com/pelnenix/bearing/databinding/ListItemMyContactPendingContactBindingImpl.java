/*
 * Wires a pending contact row's clicks to a PendingContactItemViewModel; no view content is bound
 * from the model here. The constructor maps seven views and marks the binding dirty. The first
 * executeBindings then attaches three OnClickListener objects, with source ids 1, 2 and 3, to the
 * row, the accept button and the ignore button. setItemViewModel only stores the model, and
 * _internalCallbackOnClick reads it on each click, so a model set later takes effect on the next
 * click without a rebind.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class ListItemMyContactPendingContactBindingImpl extends ListItemMyContactPendingContactBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The four views without a binding tag are found by id and placed in slots 3 to 6; slots 0
        // to 2 are the root and the two buttons, found by tag.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.contact_list_item_async_image_layout, 3);
        sViewsWithIds.put(R.id.cc_my_contact_contact_name, 4);
        sViewsWithIds.put(R.id.cc_my_contact_contact_title, 5);
        sViewsWithIds.put(R.id.cc_my_contact_contact_organization, 6);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback52;
    @Nullable
    private final android.view.View.OnClickListener mCallback53;
    @Nullable
    private final android.view.View.OnClickListener mCallback54;

    public ListItemMyContactPendingContactBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots hold the root, two buttons and four id-mapped views. The casts below follow
        // the numbers from sViewsWithIds, for example slot 4 is the contact name and slot 6 the
        // organization.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ListItemMyContactPendingContactBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is watched, which matches onFieldChange
        // returning false for every id.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageButton) bindings[2]
            , (com.pelnenix.view.PersonAvatarPendingImageLayout) bindings[3]
            );
        this.ccPendingContactAcceptButton.setTag(null);
        this.ccPendingContactIgnoreButton.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback52 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        mCallback53 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 2);
        mCallback54 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag this binding uses, and it is what makes executeBindings
                // attach the listeners.
                mDirtyFlags = 0x1L;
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
        // 42 is the id of the itemViewModel variable
        if (42 == variableId) {
            setItemViewModel((com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemViewModel(@Nullable com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel ItemViewModel) {
        // No dirty bit or rebind is set because executeBindings reads nothing from the model; each
        // click handler fetches the current value itself.
        this.mItemViewModel = ItemViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
        if ((dirtyFlags & 0x1L) != 0) {

            // Pairs source id 2 with accept, 3 with ignore and 1 with the row root; the switch in
            // _internalCallbackOnClick depends on this pairing.
            this.ccPendingContactAcceptButton.setOnClickListener(mCallback53);
            this.ccPendingContactIgnoreButton.setOnClickListener(mCallback54);
            this.mboundView0.setOnClickListener(mCallback52);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // With no model set, every click is ignored, since each case checks its local copy before
        // calling.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // itemViewModel
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;



                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {


                    // Unlike accept and ignore, this action receives the clicked view, which here
                    // is the row root.
                    itemViewModel.viewContactDetail(callbackArg_0);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // itemViewModel
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;



                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {


                    // Accept and ignore act on the model only; this binding writes no model data
                    // to the row's views, so nothing here refreshes them.
                    itemViewModel.acceptContact();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // itemViewModel
                com.pelnenix.bearing.client.eventguide.contacts.viewmodel.PendingContactItemViewModel itemViewModel = mItemViewModel;
                // itemViewModel != null
                boolean itemViewModelJavaLangObjectNull = false;



                itemViewModelJavaLangObjectNull = (itemViewModel) != (null);
                if (itemViewModelJavaLangObjectNull) {


                    itemViewModel.ignoreContact();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
