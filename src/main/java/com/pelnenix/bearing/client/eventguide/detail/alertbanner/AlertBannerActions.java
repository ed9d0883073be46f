/*
 * Contract for a banner that decides whether to show and can be dismissed.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

public interface AlertBannerActions {
  boolean shouldDisplay();
  void dismiss();
}
