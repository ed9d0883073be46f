/*
 * Supplies theme JSON as the proxy resource cache, loading it lazily.
 */
package com.pelnenix.bearing.client.util.resource;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.model.Theme;

import org.json.JSONObject;

public class EventThemeContext extends ThemeContext {

  @Nullable
  @Override
  protected JSONObject getProxyResourceCache() {
    // A null result leaves theme unset, so the next call retries the load.
    if (theme == null) {
      theme = Theme.getThemeAsJson();
    }
    return theme;
  }

}
