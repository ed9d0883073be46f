/*
 * Fills a schedule action card from a ScheduleActionViewModel: an icon, a heading, a description,
 * and a button with text and a left icon. Each optional part that has no content is hidden.
 * setViewModel sets bit 0x1 and invalidateAll sets bit 0x2 in mDirtyFlags. executeBindings later
 * takes and clears those bits, reads all five model values and rewrites every view when either bit
 * is set. Only a 0x2 pass attaches the listener, which runs the model's action when the button is
 * tapped.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GuideCardScheduleActionBindingImpl extends GuideCardScheduleActionBinding implements com.pelnenix.bearing.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    /**
     * -1L marks every bit until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1L;

    @Nullable
    private final android.view.View.OnClickListener mCallback41;

    public GuideCardScheduleActionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The five slots come from the layout in this order: 0 the root LinearLayout, 1 the icon,
        // 2 the heading, 3 the description and 4 the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GuideCardScheduleActionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        this.scheduleActionButton.setTag(null);
        this.scheduleActionDescription.setTag(null);
        this.scheduleActionHeading.setTag(null);
        this.scheduleActionIcon.setTag(null);
        this.scheduleActionLayout.setTag(null);
        setRootTag(root);
        // listeners
        mCallback41 = new com.pelnenix.bearing.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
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
        // Id 24 is the only variable this binding accepts. Any other id returns false without a
        // change, and a value of the wrong type fails the cast with ClassCastException.
        if (24 == variableId) {
            setViewModel((com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The rebind reads mViewModel when it runs, not the value passed here, so observers are
        // told first and the views follow on the next pass.
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so a change landing during this
            // pass sets fresh bits for a later pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelIconResId = 0;
        java.lang.String viewModelHeading = null;
        java.lang.String viewModelDescription = null;
        java.lang.String viewModelActionText = null;
        int viewModelActionIcon = 0;
        boolean viewModelHasIcon = false;
        boolean viewModelHasHeading = false;
        boolean viewModelHasDescription = false;
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null model the strings stay null and both ints stay 0, so every derived
                // flag below is false and the icon, heading and description are all hidden.
                if (viewModel != null) {
                    // read viewModel.iconResId
                    viewModelIconResId = viewModel.getIconResId();
                    // read viewModel.heading
                    viewModelHeading = viewModel.getHeading();
                    // read viewModel.description
                    viewModelDescription = viewModel.getDescription();
                    // read viewModel.actionText
                    viewModelActionText = viewModel.getActionText();
                    // read viewModel.actionIcon
                    viewModelActionIcon = viewModel.getActionIcon();
                }


                // read viewModel.iconResId != 0
                viewModelHasIcon = (viewModelIconResId) != (0);
                // read !TextUtils.isEmpty(viewModel.heading)
                viewModelHasHeading = !android.text.TextUtils.isEmpty(viewModelHeading);
                // read !TextUtils.isEmpty(viewModel.description)
                viewModelHasDescription = !android.text.TextUtils.isEmpty(viewModelDescription);
        }
        // Visibility follows the derived flags. For example, an iconResId of 0 hides the icon, and
        // a null or "" heading hides the heading while a description of "Room 2" stays visible.
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleActionButton, viewModelActionText);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setTextViewLeftIcon(this.scheduleActionButton, viewModelActionIcon);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleActionDescription, viewModelDescription);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleActionDescription, viewModelHasDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.scheduleActionHeading, viewModelHeading);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleActionHeading, viewModelHasHeading);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setImageViewResourceId(this.scheduleActionIcon, viewModelIconResId);
            com.pelnenix.bearing.client.util.BindingAdaptersKt.setViewVisibility(this.scheduleActionIcon, viewModelHasIcon);
        }
        // The listener never changes, so a pass for a new model (bit 0x1 only) leaves it in place.
        if ((dirtyFlags & 0x2L) != 0) {

            this.scheduleActionButton.setOnClickListener(mCallback41);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel.action
        kotlin.jvm.functions.Function1<android.view.View, kotlin.Unit> viewModelAction = null;
        // viewModel
        com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel viewModel = mViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The tap is ignored when no model is bound or when its action is null; otherwise the
        // action receives the tapped button.
        if (viewModelJavaLangObjectNull) {


            viewModelAction = viewModel.getAction();

            if ((viewModelAction) != (null)) {


                viewModelAction.invoke(callbackArg_0);
            }
        }
    }
}
