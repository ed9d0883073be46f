/*
 * Declares the typed view references for a layout made of a LinearLayout holding a TextView, plus
 * one bindable string. A subclass stores both views through the constructor and implements setText
 * so the string reaches the TextView.
 */
package com.pelnenix.bearing.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class GuideCardSimpleTextContentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout simpleTextContent;
    @NonNull
    public final android.widget.TextView simpleTextContentText;
    @Bindable
    protected java.lang.String mText;

    protected GuideCardSimpleTextContentBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout simpleTextContent
        , android.widget.TextView simpleTextContentText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.simpleTextContent = simpleTextContent;
        this.simpleTextContentText = simpleTextContentText;
    }

    /**
     * Implementations store the value and request a rebind; the TextView changes on the next
     * binding pass, not during this call.
     */
    public abstract void setText(@Nullable java.lang.String text);
}
