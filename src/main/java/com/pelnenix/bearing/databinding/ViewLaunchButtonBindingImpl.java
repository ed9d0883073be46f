/*
 * Binds a single StyledLaunchButton, the layout's root, to a StyledLaunchButtonViewModel.
 * setViewModel registers the model as observed slot 0, so each property change reaches
 * onChangeViewModel and sets one bit: 0x1 for the whole model, 0x2 text, 0x4 tag, 0x8 click
 * listener and 0x10 image source, while invalidateAll sets 0x20. executeBindings joins each
 * property bit with 0x1 and 0x20 into one mask, so it re-reads and re-applies only what changed.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ViewLaunchButtonBindingImpl extends ViewLaunchButtonBinding {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // No view is located by id alone; the single slot holds the root button.
    sViewsWithIds = null;
  }

  /**
   * Replaced by 0x20 when the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public ViewLaunchButtonBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds
    ));
  }

  private ViewLaunchButtonBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (com.pelnenix.view.StyledLaunchButton) bindings[0]
    );
    this.ccEventGuideLaunchButton.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x20 is part of every mask in executeBindings (0x23, 0x25, 0x29 and 0x31), so a full
      // invalidation refreshes all four properties.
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
    // 24 is the id of the viewModel variable
    if (24 == variableId) {
      setViewModel((com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(
      @Nullable com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel ViewModel) {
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
      return onChangeViewModel((com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModel(
      com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel ViewModel,
      int fieldId) {
    // Field ids not listed return false and leave the binding unchanged.
    switch (fieldId) {
      // whole view model
      case 0: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
      // viewModel.text
      case 6: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
      // viewModel.tag
      case 8: {
        synchronized(this) {
          mDirtyFlags |= 0x4L;
        }
        return true;
      }
      // viewModel.onClickListener
      case 17: {
        synchronized(this) {
          mDirtyFlags |= 0x8L;
        }
        return true;
      }
      // viewModel.imageSource
      case 21: {
        synchronized(this) {
          mDirtyFlags |= 0x10L;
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
    java.lang.Object viewModelTag = null;
    java.lang.String viewModelText = null;
    com.pelnenix.view.util.ImageSource viewModelImageSource = null;
    com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel viewModel = mViewModel;
    android.view.View.OnClickListener viewModelOnClickListener = null;
    com.pelnenix.bearing.client.util.resource.loadable.ILoadable viewModelFallbackLoadableRootGetContext = null;

    // 0x3f covers all six bits.
    if ((dirtyFlags & 0x3fL) != 0) {



      // Example: a text change sets 0x2, and 0x2 & 0x29 is 0, so the listener is not re-read; only
      // the 0x23 branches run.
      if ((dirtyFlags & 0x29L) != 0) {
        if (viewModel != null) {
          // read viewModel.onClickListener
          viewModelOnClickListener = viewModel.getOnClickListener();
        }
      }
      // The fallback loadable is fetched with the root's context alongside the image source, and
      // both are passed to loadImage.
      if ((dirtyFlags & 0x31L) != 0) {
        if (viewModel != null) {
          // read viewModel.imageSource
          viewModelImageSource = viewModel.getImageSource();
          // read viewModel.getFallbackLoadable(this.getRoot().getContext())
          viewModelFallbackLoadableRootGetContext = viewModel.getFallbackLoadable(getRoot().getContext());
        }
      }
      if ((dirtyFlags & 0x25L) != 0) {
        if (viewModel != null) {
          // read viewModel.tag
          viewModelTag = viewModel.getTag();
        }
      }
      if ((dirtyFlags & 0x23L) != 0) {
        if (viewModel != null) {
          // read viewModel.text
          viewModelText = viewModel.getText();
        }
      }
    }
    if ((dirtyFlags & 0x23L) != 0) {

      // The content description mirrors the text and is applied only when the build SDK level is
      // at least 4.
      if (getBuildSdkInt() >= 4) {
        this.ccEventGuideLaunchButton.setContentDescription(viewModelText);
      }
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.ccEventGuideLaunchButton, viewModelText);
    }
    if ((dirtyFlags & 0x25L) != 0) {

      this.ccEventGuideLaunchButton.setTag(viewModelTag);
    }
    if ((dirtyFlags & 0x29L) != 0) {

      this.ccEventGuideLaunchButton.setOnClickListener(viewModelOnClickListener);
    }
    if ((dirtyFlags & 0x31L) != 0) {

      // Static helper that takes the button, the image source and the fallback; with a null model,
      // both data arguments are null.
      com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel.loadImage(this.ccEventGuideLaunchButton, viewModelImageSource, viewModelFallbackLoadableRootGetContext);
    }
  }
}
