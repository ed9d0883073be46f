/*
 * Registers the application-level Glide module with Glide's annotation processor.
 */
package com.pelnenix.bearing.client.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class BearingAppGlideModule extends AppGlideModule {}
