package com.pelnenix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.TextViewCompat;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.model.ExpandableText;
import com.pelnenix.bearing.client.util.NXLinkify;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A description that shows its first lines and expands to the whole text: a text (HTML with links, set through
 * {@link NXLinkify}) above an arrow that expands or collapses it. The arrow only shows when the text is longer than
 * the collapsed lines ({@code view_collapsed_lines}, 4 by default). Whether the text is collapsed is kept in its
 * {@link ExpandableText}, so that a rebound row shows it as the user left it. The text and link colours and the
 * arrow's tint come from the theme ({@code styled_text_color}, {@code styled_link_color}, {@code styled_tint_color}).
 */
public class ExpandableTextView extends LinearLayout implements IThemeable {

    public static final int DEFAULT_COLLAPSED_LINES = 4;

    protected SparseArray<Integer> styleValues;

    @NonNull
    private final TextView textView;

    @NonNull
    private final ImageView toggleView;

    private int collapsedLines = DEFAULT_COLLAPSED_LINES;

    @Nullable
    private ExpandableText expandableData;

    /** Whether the text is collapsed when there is no {@link ExpandableText} to keep it */
    private boolean collapsed = true;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        textView = new AppCompatTextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        toggleView = new AppCompatImageView(context);
        LayoutParams toggleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        toggleParams.gravity = Gravity.CENTER_HORIZONTAL;
        toggleView.setScaleType(ImageView.ScaleType.CENTER);
        int toggleTouchPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        toggleView.setPadding(0, toggleTouchPadding, 0, toggleTouchPadding);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        addView(toggleView, toggleParams);

        SparseArray<Integer> attrMap = new SparseArray<>();
        attrMap.put(R.styleable.ExpandableTextView_styled_text_color, StyleConstants.TEXT_COLOR);
        attrMap.put(R.styleable.ExpandableTextView_styled_link_color, StyleConstants.LINK_COLOR);
        attrMap.put(R.styleable.ExpandableTextView_styled_tint_color, StyleConstants.TINT_COLOR);
        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);
        int textAppearance = styles.getResourceId(R.styleable.ExpandableTextView_android_textAppearance, 0);
        if (textAppearance != 0) {
            TextViewCompat.setTextAppearance(textView, textAppearance);
        }
        if (styles.hasValue(R.styleable.ExpandableTextView_android_textSize)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    styles.getDimensionPixelSize(R.styleable.ExpandableTextView_android_textSize, 0));
        }
        ColorStateList textColor = styles.getColorStateList(R.styleable.ExpandableTextView_android_textColor);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        collapsedLines = Math.max(1, styles.getInt(R.styleable.ExpandableTextView_view_collapsed_lines, DEFAULT_COLLAPSED_LINES));
        styles.recycle();

        applyCollapsedState();
        refreshThemeValues();
    }

    /** @return the view showing the text (e.g. to set its movement method) */
    @NonNull
    public TextView getTextView() {
        return textView;
    }

    /** @return the arrow that expands and collapses the text */
    @NonNull
    public ImageView getToggleView() {
        return toggleView;
    }

    /** Shows the text, collapsed or expanded as the data says; null shows nothing. */
    public void setExpandableData(@Nullable ExpandableText expandableData) {
        this.expandableData = expandableData;
        if (expandableData == null || TextUtils.isEmpty(expandableData.getText())) {
            textView.setText(null);
        } else {
            NXLinkify.setDescription(expandableData.getText(), textView, getContext());
        }
        applyCollapsedState();
    }

    @Nullable
    public ExpandableText getExpandableData() {
        return expandableData;
    }

    public boolean isCollapsed() {
        return expandableData != null ? expandableData.isCollapsed() : collapsed;
    }

    /** Collapses the text to its first lines, or expands it to the whole text. */
    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if (expandableData != null) {
            expandableData.setIsCollapsed(collapsed);
        }
        applyCollapsedState();
    }

    /** Expands a collapsed text, or collapses an expanded one. */
    public void toggle() {
        setCollapsed(!isCollapsed());
    }

    public int getCollapsedLines() {
        return collapsedLines;
    }

    public void setCollapsedLines(int collapsedLines) {
        this.collapsedLines = Math.max(1, collapsedLines);
        applyCollapsedState();
    }

    private void applyCollapsedState() {
        boolean isCollapsed = isCollapsed();
        textView.setMaxLines(isCollapsed ? collapsedLines : Integer.MAX_VALUE);
        textView.setEllipsize(isCollapsed ? TextUtils.TruncateAt.END : null);
        toggleView.setImageResource(isCollapsed ? R.drawable.arrow_collapsed : R.drawable.arrow_expanded);
        toggleView.setContentDescription(getResources().getString(
                isCollapsed ? R.string.view_expandable_text_expand : R.string.view_expandable_text_collapse));
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the arrow only shows when the whole text takes more lines than the collapsed text
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
            toggleView.setVisibility(getFullLineCount(width) > collapsedLines ? View.VISIBLE : View.GONE);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private int getFullLineCount(int width) {
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .build();
        return layout.getLineCount();
    }

    @Override
    public void refreshThemeValues() {
        if (isInEditMode() || styleValues == null) {
            return;
        }
        if (styleValues.get(StyleConstants.TEXT_COLOR) != null) {
            textView.setTextColor(getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
        }
        if (styleValues.get(StyleConstants.LINK_COLOR) != null) {
            textView.setLinkTextColor(getResources().getColor(styleValues.get(StyleConstants.LINK_COLOR)));
        }
        if (styleValues.get(StyleConstants.TINT_COLOR) != null) {
            ImageViewCompat.setImageTintList(toggleView,
                    ColorStateList.valueOf(getResources().getColor(styleValues.get(StyleConstants.TINT_COLOR))));
        }
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

    @Override
    public void setThemedImage(Drawable image) {
        // Intentionally empty
    }
}
