/*
 * Data binding adapters that map custom layout attributes onto views. RecyclerView data and change
 * sets go to adapters that implement BindableAdapter, and image URLs go to ImageLoader. The rest
 * set visibility, typeface style, icons, padding, layout size and text size directly. Each adapter
 * runs on its own whenever its bound value changes, and several skip null or zero inputs instead
 * of clearing the view.
 */
package com.pelnenix.bearing.client.util

import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

@BindingAdapter("data")
fun <T> setRecyclerViewData(recyclerView: RecyclerView, list: List<T>?) {
	// Does nothing when the adapter is not a BindableAdapter, including when no adapter is set
	// yet, or when the list is null, so the adapter keeps its previous data.
	if (recyclerView.adapter is BindableAdapter<*> && list != null) {
		val adapter = recyclerView.adapter as BindableAdapter<T>
		adapter.setData(list)
	}
}

@BindingAdapter("changedPositions")
fun <T> setRecyclerViewChangedPositions(recyclerView: RecyclerView, set: Set<Int>?) {
	if (recyclerView.adapter is BindableAdapter<*> && set != null) {
		val adapter = recyclerView.adapter as BindableAdapter<T>
		adapter.notifyItemsChanged(set)
	}
}

@BindingAdapter("visible")
fun setViewVisibility(view: View, visible: Boolean) {
	// GONE rather than INVISIBLE, so a hidden view takes no layout space.
	view.visibility = if (visible) View.VISIBLE else View.GONE
}

@BindingAdapter("imageUrl")
fun loadImage(imageView: ImageView, imageUrl: String?) {
	imageUrl?.let {
		ImageLoader.loadImage(imageView, it)
	}
}

@BindingAdapter(value = ["imageUrl", "placeHolderId"])
fun loadImageWithPlaceHolder(imageView: ImageView, imageUrl: String, placeHolderId: Int) {
	// With a placeholder id of zero or below, this adapter loads nothing.
	if (placeHolderId > 0) {
		ImageLoader.loadImage(imageView, imageUrl, object : ImageLoader.Options() {
			init {
				this.placeHolderId = placeHolderId
			}
		})
	}
}

@BindingAdapter("textStyle")
fun setTextViewStyle(tv: TextView, style: Int) {
	// Any other int leaves the typeface unchanged. A null family with a style makes the TextView
	// use the default family in that style.
	if (listOf(Typeface.NORMAL, Typeface.BOLD, Typeface.ITALIC, Typeface.BOLD_ITALIC).contains(style)) {
		tv.setTypeface(null, style)
	}
}

@BindingAdapter("imgResId")
fun setImageViewResourceId(imageView: ImageView, resId: Int) {
	// Zero means no resource, so the current image is kept.
	if (resId != 0) {
		imageView.setImageResource(resId)
	}
}

@BindingAdapter(value = ["drawableLeft"])
fun setTextViewLeftIcon(tv: TextView, resId: Int) {
	// Passing zero for the other three sides removes any top, right or bottom drawable.
	tv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
}

@BindingAdapter("paddingLeft")
fun setViewPaddingLeft(view: View, left: Int) {
	// Each padding adapter replaces one side and copies the other three from the view's current
	// padding.
	view.setPadding(left, view.paddingTop, view.paddingRight, view.paddingBottom)
}

@BindingAdapter("paddingTop")
fun setViewPaddingTop(view: View, top: Int) {
	view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
}

@BindingAdapter("paddingRight")
fun setViewPaddingRight(view: View, right: Int) {
	view.setPadding(view.paddingLeft, view.paddingTop, right, view.paddingBottom)
}

@BindingAdapter("paddingBottom")
fun setViewPaddingBottom(view: View, bottom: Int) {
	view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
}

@BindingAdapter("layout_height")
fun setLayoutHeight(view: View, height: Float) {
	val layoutParams = view.layoutParams
	// The float is truncated, so 48.7 becomes 48 pixels. Reassigning layoutParams makes the view
	// lay itself out again.
	layoutParams.height = height.toInt()
	view.layoutParams = layoutParams
}

@BindingAdapter("layout_width")
fun setLayoutWidth(view: View, width: Float) {
	val layoutParams = view.layoutParams
	layoutParams.width = width.toInt()
	view.layoutParams = layoutParams
}

@BindingAdapter("text_size")
fun setTextSize(view: TextView, size: Float) {
	// Pixel units, so a value already converted from a dimension resource is not scaled again by
	// density.
	view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
}
