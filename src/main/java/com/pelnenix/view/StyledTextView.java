package com.pelnenix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.pelnenix.bearing.R;
import com.pelnenix.view.util.StyleConstants;
import com.pelnenix.view.util.StyleManager;

/**
 * A TextView which is themed, using styles indicated by the
 * resource file.
 *
 */
public class StyledTextView extends TextView implements IThemeable {

    /**
     * A map that contains all the style attributes (and its corresponding array index that was retrieved from the TypedArray)
     */
    protected SparseArray<Integer> styleValues;


    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor no styles are read, so styleValues stays null and
        // refreshThemeValues does nothing.
        if(isInEditMode()) {
            return;
        }

        /** set the attribute constants for Styled TextView
         */
        SparseArray<Integer> attrMap = new SparseArray<Integer>();

        // Keys are indexes into R.styleable.StyledTextView, so they must follow that attribute
        // order.
        attrMap.put(0, StyleConstants.BACKGROUND);
        attrMap.put(6, StyleConstants.TEXT_COLOR);
        attrMap.put(5, StyleConstants.LINK_COLOR);
        attrMap.put(2, StyleConstants.DRAWABLE_LEFT);
        attrMap.put(4, StyleConstants.DRAWABLE_TOP);
        attrMap.put(3, StyleConstants.DRAWABLE_RIGHT);
        attrMap.put(1, StyleConstants.DRAWABLE_BOTTOM);


        TypedArray styles = context.obtainStyledAttributes(attrs, R.styleable.StyledTextView);

        styleValues = StyleManager.initializeStyle(getContext(), styles, this, attrMap);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshThemeValues();
    }

    @Override
    public void refreshThemeValues() {
        if(!isInEditMode() && styleValues != null) {

            //Refresh the background of the view
            StyleManager.refreshBackgroundForView(this, styleValues);

            // Setting the text color
            if(styleValues.get(StyleConstants.TEXT_COLOR) != null) {
                // Colors are resolved from resources on every refresh, so a changed theme takes
                // effect when this runs again.
                this.setTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.TEXT_COLOR)));
            }

            // Setting the Link text color
            if(styleValues.get(StyleConstants.LINK_COLOR) != null) {
                this.setLinkTextColor(getContext().getResources().getColor(styleValues.get(StyleConstants.LINK_COLOR)));
            }

            //Refresh the compound drawables on the text
            if(styleValues.get(StyleConstants.DRAWABLE_LEFT) != null || styleValues.get(StyleConstants.DRAWABLE_TOP) != null || styleValues.get(StyleConstants.DRAWABLE_RIGHT) != null || styleValues.get(StyleConstants.DRAWABLE_BOTTOM) != null) {
                // All four sides are set in one call, replacing any compound drawables from XML
                // with what StyleManager.getImage gives for each side.
                this.setCompoundDrawablesWithIntrinsicBounds(StyleManager.getImage(StyleConstants.DRAWABLE_LEFT, this, styleValues), StyleManager.getImage(StyleConstants.DRAWABLE_TOP, this, styleValues), StyleManager.getImage(StyleConstants.DRAWABLE_RIGHT, this, styleValues), StyleManager.getImage(StyleConstants.DRAWABLE_BOTTOM, this, styleValues));
            }
        }
    }

    @Override
    public Drawable getThemedImage() {
        return null;
    }

    /**
     * Has no themed image; theming only changes background, colors and compound drawables.
     */
    @Override
    public void setThemedImage(Drawable image) {
        // Intentionally empty
    }
}
