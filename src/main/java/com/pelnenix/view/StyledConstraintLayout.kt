package com.pelnenix.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SparseArray

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelnenix.bearing.R
import com.pelnenix.view.util.StyleConstants
import com.pelnenix.view.util.StyleManager

/**
 * The StyledConstraintLayout class allows you to create a ConstraintLayout with attributes associated with
 * themes so that it can respond to theme
 * changes dynamically.
 *
 * This class implements [IThemeable].
 */
class StyledConstraintLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IThemeable {

    var styleValues: SparseArray<Int>

    init {
        //Add required Attrs to check
        val requiredAttrsForStyledLayout = SparseArray<Int>()
        // Background is the one attribute this layout requires the style to supply.
        requiredAttrsForStyledLayout.put(0, StyleConstants.BACKGROUND)

        //Initialize the theme values that exist on the widget
        styleValues = StyleManager.initializeStyle(this.context,
                context.obtainStyledAttributes(attrs, R.styleable.StyledConstraintLayout),
                this,
                requiredAttrsForStyledLayout)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The theme is applied once inflation is finished.
        refreshThemeValues()
    }

    override fun refreshThemeValues() {
        // Skipped in the layout editor, so previews show the plain XML values.
        if (!isInEditMode && styleValues != null) {
            StyleManager.loadTheme(this, styleValues)
        }
    }

    override fun setThemedImage(drawable: Drawable) {
        // This layout's themed image is its background.
        background = drawable
    }

    override fun getThemedImage(): Drawable {
        return background
    }

}
