/*
 * Distinguishes the app database from a per-event database; only EventDb carries an event oid, and
 * the base getter returns null.
 */
package com.pelnenix.bearing.client.util.db;

public abstract class DBContext {
  public static class AppDb extends DBContext { }

  public static class EventDb extends DBContext {
    String eventOid;

    public EventDb(String eventOid) {
      this.eventOid = eventOid;
    }

    @Override
    public String getEventOid() {
      return eventOid;
    }
  }

  public String getEventOid() {
    return null;
  }
}
