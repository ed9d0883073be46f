/*
 * Holds a data-binding adapter: any ImageView with a bound eventIconUrl attribute passes that URL
 * to ImageLoader. JvmName fixes the generated class name.
 */
@file:JvmName("EventLockupViewModelKt")

package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.pelnenix.bearing.client.util.ImageLoader

@BindingAdapter("eventIconUrl")
fun loadEventIcon(imageView: ImageView, eventThumbUrl: String) {
    ImageLoader.loadImage(imageView, eventThumbUrl)
}
