/*
 * A LinearLayout that takes its checked state from a CheckedTextView child and adds state_checked
 * to its drawable state, so drawables can show selection. onFinishInflate finds the child.
 * setChecked stores the flag, updates the child and refreshes the drawable state, which calls
 * onCreateDrawableState.
 */
package com.pelnenix.bearing.client.multiselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int [] STATE_CHECKABLE = {
		android.R.attr.state_checked
	};
	
	boolean checked;
	private CheckedTextView _checkbox;
	
	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		
		super.onFinishInflate();
		
		int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			
			View child = getChildAt(i);
			// If several children are CheckedTextViews, the last one found is used.
			if (child instanceof CheckedTextView) {
				
				this._checkbox = (CheckedTextView) child;
			}
		}
	}
	
	@Override
	public boolean isChecked() {
		
		// Reads the child rather than the checked field, and returns false when there is no child.
		return this._checkbox != null && this._checkbox.isChecked();
	}
	
	@Override
	public void setChecked(boolean value) {
		
		this.checked = value;
		
		if (this._checkbox != null) {
			
			this._checkbox.setChecked(value);
		}
		
		refreshDrawableState();
	}
	
	@Override
	public void toggle() {
		
		// Flips the stored field, not the child's state.
		this.setChecked(!this.checked);
		
		if (this._checkbox != null) {
			
			this._checkbox.setChecked(this.checked);
		}
	}
	
	@Override
	protected int[] onCreateDrawableState (int extraSpace) {
		
		// Reserves one extra slot so state_checked can be merged in.
		final int [] drawableState = super.onCreateDrawableState(extraSpace + 1);
		
		if (this.checked) {
			
			mergeDrawableStates(drawableState, CheckableLinearLayout.STATE_CHECKABLE);
		}
		
		return drawableState;
	}
}
