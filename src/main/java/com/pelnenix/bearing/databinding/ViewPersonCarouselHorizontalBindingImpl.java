/*
 * Binds a horizontal person carousel item to a PersonCarouselViewModel. It fills the title and
 * subtext views, loads the rounded image from the view model's image URL, and attaches a click
 * handler to the whole item. setViewModel registers the view model in observed slot 0, so its
 * property changes come through onFieldChange and become bits in mDirtyFlags. executeBindings
 * takes and clears those bits and rewrites only the views whose masks match. A tap on the item
 * passes the root context to the view model's onClick.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class ViewPersonCarouselHorizontalBindingImpl extends ViewPersonCarouselHorizontalBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The text layout has no bound values. It is found by id and takes slot 4 of the bindings
        // array.
        sViewsWithIds.put(R.id.person_text_layout, 4);
    }
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback50;

    public ViewPersonCarouselHorizontalBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings is asked for five slots, one of which is filled through sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewPersonCarouselHorizontalBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root RelativeLayout itself, so there is no separate root field. Slot 1 is
        // the image, slot 2 the title and slot 3 the subtext.
        super(bindingComponent, root, 1
            , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
            , (android.widget.RelativeLayout) bindings[0]
            , (com.pelnenix.view.StyledTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (com.pelnenix.view.StyledTextView) bindings[2]
            );
        this.personImage.setTag(null);
        this.personLayoutHorizontal.setTag(null);
        this.personSubtext.setTag(null);
        this.personTitle.setTag(null);
        setRootTag(root);
        // listeners
        mCallback50 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        // Called after the callback is built, so the first binding pass, driven by the full-rebind
        // bit, can attach it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit. Every refresh mask in executeBindings includes it,
                // and the click listener depends on it alone.
                mDirtyFlags = 0x10L;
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
        // 24 is the id of the viewModel variable
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel ViewModel) {
        // Moves observed slot 0 to the new view model, so its property changes reach
        // onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is registered, so other local field ids return false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel ViewModel, int fieldId) {
        // 0 means the whole view model changed
        if (fieldId == 0) {
            // Bit 0x1 is part of every refresh mask, so a whole-object change rereads all three
            // values.
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 18 is viewModel.subText
        else if (fieldId == 18) {
            synchronized(this) {
                    // Bit 0x2 is read only by the subtext mask 0x13.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 33 is viewModel.title
        else if (fieldId == 33) {
            synchronized(this) {
                    // Bit 0x4 feeds only the title mask 0x15.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 38 is viewModel.imageUrl
        else if (fieldId == 38) {
            synchronized(this) {
                    // Bit 0x8 feeds only the image mask 0x19.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // An unlisted property id returns false and sets no bit, so no rebind is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Flags are copied and zeroed under the lock, so changes that land mid-pass are kept
            // for the next pass.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelSubText = null;
        java.lang.String viewModelTitle = null;
        java.lang.String viewModelImageUrl = null;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel viewModel = mViewModel;

        // 0x1f joins all five bits. With a null view model, all three strings stay null and are
        // still passed to setText and loadImage.
        if ((dirtyFlags & 0x1fL) != 0) {


            // Example: a title change sets 0x4. 0x4 & 0x15 is non-zero while 0x4 & 0x13 and 0x4 &
            // 0x19 are zero, so only the title is read and written.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.subText
                        viewModelSubText = viewModel.getSubText();
                    }
            }
            if ((dirtyFlags & 0x15L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
            }
            if ((dirtyFlags & 0x19L) != 0) {

                    if (viewModel != null) {
                        // read viewModel.imageUrl
                        viewModelImageUrl = viewModel.getImageUrl();
                    }
            }
        }
        if ((dirtyFlags & 0x19L) != 0) {

            com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel.loadImage(this.personImage, viewModelImageUrl);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // The callback object never changes, so it is attached only on a full rebind.
            this.personLayoutHorizontal.setOnClickListener(mCallback50);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.personSubtext, viewModelSubText);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.personTitle, viewModelTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonCarouselViewModel viewModel = mViewModel;



        // mViewModel is read once into a local, so the null check and the onClick call use the
        // same object. With no view model, the tap does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            viewModel.onClick(getRoot().getContext());
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
