/*
 * Hands Glide's start-up configuration to one app module instance made at construction. Options,
 * component registration and the manifest-parsing switch all come from that module, while the
 * excluded-module set and the request manager factory are fixed here.
 */
package com.bumptech.glide;

import android.content.Context;
import android.util.Log;
import androidx.annotation.NonNull;
import com.pelnenix.bearing.client.util.BearingAppGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * Glide's annotation processor output for the app's {@link BearingAppGlideModule}: Glide finds it by this name,
 * applies the module's options and makes {@code GlideRequests} the app's request managers.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final BearingAppGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new BearingAppGlideModule();
    // The discovery message is built and written only when the Glide tag is loggable at debug
    // level.
    if (Log.isLoggable("Glide", Log.DEBUG)) {
      Log.d("Glide", "Discovered AppGlideModule from annotation: com.pelnenix.bearing.client.util.BearingAppGlideModule");
    }
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  @NonNull
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set means no library module is left out by its class.
    return Collections.emptySet();
  }

  @Override
  @NonNull
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    // A new factory on each call, producing the generated request managers.
    return new GeneratedRequestManagerFactory();
  }
}
