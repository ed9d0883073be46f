/*
 * Themes the support SearchView by coloring its query text, hint and close button with one tint
 * color and by replacing its text cursor drawable. The constructor maps styleable indices to
 * StyleManager keys, stores the returned styleValues and attaches a TextWatcher to the inner
 * search field. refreshThemeValues runs after inflation and whenever the action view expands, and
 * it reapplies all three updates. Between refreshes, the watcher recolors the text on every edit
 * and the close button whenever text appears after being empty. The view has no themed image.
 */
package com.pelnenix.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.pelnenix.bearing.R;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

import java.lang.reflect.Field;

public class StyledSearchView extends SearchView implements IThemeable {

    /**
     * Log tag used when the cursor update fails.
     */
    private static final String TAG = StyledSearchView.class.getSimpleName();

    protected SparseArray<Integer> styleValues;

    private TextWatcher mTextWatcher = new TextWatcher() {
        // This is true while the query is empty, so the close button is tinted once per change
        // from empty to non-empty text. For example, typing "ab" tints on "a" only, while clearing
        // and then typing "c" tints again.
        boolean needsUpdate = true;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

        /*  The close button is only updated when text goes from empty to non-empty;
            the text color is updated on every change.
        */
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (TextUtils.isEmpty(text)) {
                needsUpdate = true;
            } else if (needsUpdate) {
                updateCloseButton();
                needsUpdate = false;
            }
            updateSearchTextColor();
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    public StyledSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        // Index 1 supplies the tint color resource and index 0 the cursor drawable resource.
        attrMap.put(1, StyleConstants.TINT_COLOR);
        attrMap.put(0, StyleConstants.DRAWABLE_CURSOR);

        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledSearchView);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        // Relies on the superclass constructor having already created the inner search field that
        // the watcher is attached to.
        initializeOnTextChangeListener();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshThemeValues();
    }

    @Override
    public void onActionViewExpanded() {
        super.onActionViewExpanded();

        refreshThemeValues();
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

    @Override
    public void setThemedImage(Drawable image) {
    }

    @Override
    public void refreshThemeValues() {
        // Returns early in the layout editor or when styling was never initialized.
        if (isInEditMode() || styleValues == null) {
            return;
        }
        updateSearchTextColor();
        updateCloseButton();
        updateCursorDrawable();
    }

    private void updateCloseButton() {
        // Tints the close button drawable manually with a color filter.
        Resources resources = getResources();
        if (resources != null && styleValues != null && styleValues.get(StyleConstants.TINT_COLOR) != null) {
            int tintColor = resources.getColor(styleValues.get(StyleConstants.TINT_COLOR));
            ImageView closeButton = (ImageView) findViewById(com.cvent.analytics.R.id.search_close_btn);
            // SRC_ATOP paints the tint color over the icon's visible pixels and keeps its
            // transparent areas.
            PorterDuffColorFilter cf = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            // The filter goes on the current drawable only, so a drawable swapped in later stays
            // untinted until the next update.
            if (closeButton.getDrawable() != null) {
                closeButton.getDrawable().setColorFilter(cf);
            }
        }
    }

    private void updateSearchTextColor() {
        Resources resources = getResources();
        if (resources != null && styleValues != null && styleValues.get(StyleConstants.TINT_COLOR) != null) {
            int tintColor = resources.getColor(styleValues.get(StyleConstants.TINT_COLOR));
            SearchAutoComplete searchInput = (SearchAutoComplete) findViewById(com.cvent.analytics.R.id.search_src_text);
            // Colors are compared first so that repeated calls from the TextWatcher skip setting
            // colors that already match.
            if (searchInput.getCurrentHintTextColor() != tintColor) {
                searchInput.setHintTextColor(tintColor);
            }
            if (searchInput.getCurrentTextColor() != tintColor) {
                searchInput.setTextColor(tintColor);
            }
        }
    }

    private void updateCursorDrawable() {
        // Runs only when a cursor drawable resource id greater than 0 is configured.
        if (styleValues != null && styleValues.get(StyleConstants.DRAWABLE_CURSOR) != null && styleValues.get(StyleConstants.DRAWABLE_CURSOR) > 0) {
            try {
                SearchAutoComplete searchInput = (SearchAutoComplete) findViewById(com.cvent.analytics.R.id.search_src_text);
                // Sets the cursor drawable resource through reflection.
                Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                cursorDrawableRes.setAccessible(true);
                cursorDrawableRes.set(searchInput, styleValues.get(StyleConstants.DRAWABLE_CURSOR));
            } catch (Exception e) {
                CCLogger.warn(TAG, "updateCursorDrawable", "Failed to set cursor drawable using reflection.");
            }
        }
    }

    private void initializeOnTextChangeListener() {
        SearchAutoComplete searchInput = (SearchAutoComplete) findViewById(com.cvent.analytics.R.id.search_src_text);
        searchInput.addTextChangedListener(mTextWatcher);
    }

}
