/*
 * Records, per event, which banners the user has dismissed. It stores one boolean one-time user
 * preference per unique id, under the event oid given at construction.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import com.pelnenix.bearing.client.global.helper.PreferencesHelper;

public class AlertBannerManager {
  private String eventOid;


  public AlertBannerManager(String eventOid) {
    this.eventOid = eventOid;
  }

  public boolean hasBeenDismissed(String uniqueId) {
    return PreferencesHelper.getBooleanUserOneTimePreferenceForEvent(eventOid,
                                                                     uniqueId);
  }

  /**
   * Only ever writes true, so nothing here clears a dismissal.
   */
  public void setDismissed(String uniqueId) {
    PreferencesHelper.setBooleanUserOneTimePreferenceForEvent(eventOid, uniqueId,
                                                              true);
  }
}
