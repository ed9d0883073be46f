/*
 * Decides whether a poll or survey banner for one session should appear, and remembers when it is
 * dismissed. A poll banner shows while the session runs and a survey banner shows after it ends,
 * but neither shows once dismissed. The dismissal key combines the event oid, session oid and
 * type, and is kept through an AlertBannerManager. Instances come only from the Builder, which
 * creates that manager from the event oid.
 */
package com.pelnenix.bearing.client.eventguide.detail.alertbanner;

import java.util.Date;

public class SurveyPollAlertBanner implements AlertBannerActions {
  private final String eventOid;
  private final String sessionOid;
  private final Date startDateTime;
  private final Date endDateTime;
  private final AlertBannerManager manager;

  // 0 = poll, 1 = survey
  private int type;

  private SurveyPollAlertBanner(Builder builder) {
    eventOid = builder.eventOid;
    sessionOid = builder.sessionOid;
    startDateTime = builder.startDateTime;
    endDateTime = builder.endDateTime;
    manager = builder.manager;
    type = builder.type;
  }

  @Override
  public boolean shouldDisplay() {
    if(manager == null) {
      return false;
    }

    switch(type) {
      case 0:
        // At exactly the end time a poll still shows, because isDuringSession includes both ends
        // while isPostSession needs a strictly later time.
        return isDuringSession() && !hasPreviouslyBeenDismissed();
      case 1:
        return isPostSession() && !hasPreviouslyBeenDismissed();
    }

    // Any type other than 0 or 1 is never shown.
    return false;
  }

  boolean hasPreviouslyBeenDismissed() {
    return manager.hasBeenDismissed(generateUniqueId());
  }

  private boolean isPostSession() {
    return System.currentTimeMillis() > endDateTime.getTime();
  }

  private boolean isDuringSession() {
    return startDateTime.getTime() <= System.currentTimeMillis() && System.currentTimeMillis() <= endDateTime.getTime();
  }

  @Override
  public void dismiss() {
    manager.setDismissed(generateUniqueId());
  }

  /**
   * For event e1 and session s1, a poll yields e1/s1/polls and a survey yields e1/s1/surveys.
   */
  private String generateUniqueId() {
    switch(type) {
      case 0:
        return String.format("%1s/%2s/polls", eventOid, sessionOid); // poll
      case 1:
        return String.format("%1s/%2s/surveys", eventOid, sessionOid); // survey
      default:
        return null;
    }
  }

  public static class Builder {
    private String eventOid;
    private String sessionOid;
    private Date startDateTime;
    private Date endDateTime;
    private AlertBannerManager manager;
    private int type;

    public SurveyPollAlertBanner build() {
      // The manager is recreated at build time, so it always uses the last eventOid set, whatever
      // order the setters ran in.
      manager = new AlertBannerManager(eventOid);
      return new SurveyPollAlertBanner(this);
    }

    public Builder eventOid(String eventOid) {
      this.eventOid = eventOid;
      manager = new AlertBannerManager(eventOid);
      return this;
    }

    public Builder sessionOid(String sessionOid) {
      this.sessionOid = sessionOid;
      return this;
    }

    public Builder endDateTime(Date endDateTime) {
      this.endDateTime = endDateTime;
      return this;
    }

    public Builder startDateTime(Date startDateTime) {
      this.startDateTime = startDateTime;
      return this;
    }

    public Builder type(int type) {
      this.type = type;
      return this;
    }
  }
}
