package com.pelnenix.bearing.client.model;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * A session listed on another session's detail page (a subsession or a related session),
 * with the names of its presenters.
 */
@DatabaseTable(tableName = Session.TABLE_NAME)
public class SessionRow extends Session {
    public static final String COL_PRESENTER_LIST = "presenter_list";

    public enum SessionType { SUBSESSION, RELATED }

    private static final String PRESENTER_LIST_QUERY = "SELECT group_concat(coalesce(nullif(pe.display_name, ''),"
            + " trim(coalesce(pe.first_name, '') || ' ' || coalesce(pe.last_name, ''))), ', ')"
            + " FROM presenters p JOIN people pe ON pe.oid = p.person_oid WHERE p.activity_oid = a.oid";

    /**
     * @return the subsessions of, or the sessions related to, the session with the given oid that the user may view,
     * by start and end time
     */
    @NonNull
    public static List<SessionRow> getSessions(@NonNull SessionType type, String sessionOid) {
        String criteria;
        String[] args;
        if (type == SessionType.SUBSESSION) {
            criteria = String.format("a.%s = ?", COL_PARENT_SESSION_OID);
            args = new String[] {sessionOid};
        } else {
            criteria = "a.oid IN (SELECT activity_oid_two FROM related_activities WHERE activity_oid_one = ?"
                    + " UNION SELECT activity_oid_one FROM related_activities WHERE activity_oid_two = ?)";
            args = new String[] {sessionOid, sessionOid};
        }
        String query = String.format("SELECT a.*, (%s) AS %s FROM %s a WHERE %s AND %s"
                        + " ORDER BY datetime(a.%s) ASC, datetime(a.%s) ASC",
                PRESENTER_LIST_QUERY, COL_PRESENTER_LIST, TABLE_NAME, criteria,
                GroupRestriction.getAccessibleCriteria(TABLE_NAME, "a"), COL_START_DATETIME, COL_END_DATETIME);
        return findByRawQuery(SessionRow.class, query, args);
    }

    /**
     * @return the presenters' names, separated by commas, or null when the session has no presenter
     */
    public String getPresenterList() {
        return getAsString(COL_PRESENTER_LIST);
    }
}
