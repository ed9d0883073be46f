package com.pelnenix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * A person's avatar: the person's image (with its loading spinner, see {@link PendingImageLayout}) or, when the
 * person has no image, their initials. The initials are the first {@link TextView} in the layout; the binders show
 * either the image or the initials.
 */
public class PersonAvatarPendingImageLayout extends PendingImageLayout {

    @Nullable
    private TextView initialsTextView;

    public PersonAvatarPendingImageLayout(Context context) {
        super(context);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonAvatarPendingImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** @return the view showing the person's initials, or null when the layout has none */
    @Nullable
    public TextView getInitialsTextView() {
        if (initialsTextView == null) {
            findChildren();
        }
        return initialsTextView;
    }

    @Override
    protected void findChildren() {
        super.findChildren();
        initialsTextView = findFirstChild(this, TextView.class);
    }
}
