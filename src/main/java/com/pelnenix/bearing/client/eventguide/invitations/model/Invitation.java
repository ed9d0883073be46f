package com.pelnenix.bearing.client.eventguide.invitations.model;

import java.util.HashMap;
import java.util.Map;

/**
 * An appointment invitation as the invitations list reads it: a schedule item joined with the
 * user's invitee row ("invitee") and the organizer's ("requester", "requester_info").
 */
public final class Invitation {

    private Invitation() {
    }

    /**
     * @return the columns of the invitations query, by the names the list reads
     */
    public static Map<String, String> getProjection() {
        Map<String, String> projection = new HashMap<>();
        projection.put("_id", "schedule_items.pk AS _id");
        projection.put("oid", "schedule_items.oid AS oid");
        projection.put("name", "schedule_items.name AS name");
        projection.put("location", "schedule_items.location AS location");
        projection.put("note", "schedule_items.note AS note");
        projection.put("start_datetime", "schedule_items.start_datetime AS start_datetime");
        projection.put("end_datetime", "schedule_items.end_datetime AS end_datetime");
        projection.put("status", "schedule_items.status AS status");
        projection.put("appointment_type", "schedule_items.appointment_type AS appointment_type");
        projection.put("invitee_ident", "invitee.ident AS invitee_ident");
        projection.put("invitee_state", "invitee.state AS invitee_state");
        projection.put("requester_ident", "requester.ident AS requester_ident");
        projection.put("requester_first_name", "requester_info.first_name AS requester_first_name");
        projection.put("requester_last_name", "requester_info.last_name AS requester_last_name");
        return projection;
    }
}
