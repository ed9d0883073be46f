/*
 * Callbacks a banner's host receives when the banner is clicked or dismissed.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

public interface AlertBannerCallback {
  void onBannerClick();
  void onDismiss();
}
