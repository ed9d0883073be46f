/*
 * Binds the profile header to a MeHeaderViewModel: the user icon comes from the model's icon URL,
 * and the info text from getDisplayText called with the root's context. setViewModel observes the
 * model as slot 0. A whole-model change sets bit 0x1, a userIconUrl change sets 0x2 and
 * invalidateAll sets 0x4. executeBindings reloads the icon on any of these bits but recomputes the
 * display text only for 0x1 or 0x4.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelnenix.bearing.R;

public class ViewMeHeaderBindingImpl extends ViewMeHeaderBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new android.util.SparseIntArray();
    // The header container has no binding expression, so it is mapped by id into slot 3 of the
    // four-slot array and is not among the views whose tags are reset below.
    sViewsWithIds.put(R.id.cc_user_header, 3);
  }

  private long mDirtyFlags = -1L;

  public ViewMeHeaderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds
    ));
  }

  private ViewMeHeaderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.RelativeLayout) bindings[3]
        , (com.pelnenix.view.RoundedLoadableImageView) bindings[1]
        , (com.pelnenix.view.StyledTextView) bindings[2]
        , (com.pelnenix.view.StyledToolbar) bindings[0]
    );
    this.ccUserIcon.setTag(null);
    this.ccUserInfo.setTag(null);
    this.ccUserToolbar.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x4 falls inside both masks used by executeBindings (0x7 and 0x5), so a full invalidation
      // sets both the icon and the text.
      mDirtyFlags = 0x4L;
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
      setViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(
      @Nullable com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel ViewModel) {
    // Registering the new model moves observation to it, and a null model drops observation of the
    // old one.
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
    switch (localFieldId) {
      case 0 :
      return onChangeViewModel((com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(
      com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel ViewModel,
      int fieldId) {
    switch (fieldId) {
      // whole view model
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
      // viewModel.userIconUrl
      case 30: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelDisplayTextRootGetContext = null;
    java.lang.String viewModelUserIconUrl = null;
    com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel viewModel = mViewModel;

    if ((dirtyFlags & 0x7L) != 0) {



      // The icon URL is read on every pass, since each bit in 0x7 reaches the icon binding.
      if (viewModel != null) {
        // read viewModel.userIconUrl
        viewModelUserIconUrl = viewModel.getUserIconUrl();
      }
      // Example: an icon URL change gives 0x2, and 0x2 & 0x5 is 0, so the display text is neither
      // recomputed nor reapplied.
      if ((dirtyFlags & 0x5L) != 0) {
        if (viewModel != null) {
          // read viewModel.getDisplayText(this.getRoot().getContext())
          viewModelDisplayTextRootGetContext = viewModel.getDisplayText(getRoot().getContext());
        }
      }
    }
    if ((dirtyFlags & 0x7L) != 0) {

      // Static helper on the model class; with a null model it receives a null URL.
      com.pelnenix.bearing.client.eventguide.me.viewmodel.MeHeaderViewModel.loadIcon(this.ccUserIcon, viewModelUserIconUrl);
    }
    if ((dirtyFlags & 0x5L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccUserInfo, viewModelDisplayTextRootGetContext);
    }
  }
}
