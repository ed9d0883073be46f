/*
 * Holds one attendee row's display values, built once through the fluent Builder and never changed
 * afterwards. Every field is a plain string and may be null, because the Builder leaves unset
 * fields null and the list data source fills them straight from cursor columns that can be missing
 * or empty.
 */
package com.pelnenix.bearing.client.eventguide.controller.attendeelist.model;

import androidx.annotation.Nullable;

/**
 * An attendee as a row of the attendee list shows it: the name in the event's display order, job title,
 * organization, avatar (or initials) and the header of the section the row starts, if it starts one.
 */
public class AttendeeListItem {

    /**
     * Identifies the attendee; the list adapter treats two items with equal non-null oids as the
     * same row.
     */
    private final String oid;
    private final String orderedDisplayName;
    private final String initials;
    private final String jobTitle;
    private final String organization;
    private final String avatarUrl;
    /**
     * Null when the row has no letter to group under. The adapter compares it with the previous
     * row's header to decide whether this row shows one.
     */
    private final String sectionHeader;

    private AttendeeListItem(Builder builder) {
        oid = builder.oid;
        orderedDisplayName = builder.orderedDisplayName;
        initials = builder.initials;
        jobTitle = builder.jobTitle;
        organization = builder.organization;
        avatarUrl = builder.avatarUrl;
        sectionHeader = builder.sectionHeader;
    }

    @Nullable
    public String getOid() {
        return oid;
    }

    @Nullable
    public String getOrderedDisplayName() {
        return orderedDisplayName;
    }

    @Nullable
    public String getInitials() {
        return initials;
    }

    @Nullable
    public String getJobTitle() {
        return jobTitle;
    }

    @Nullable
    public String getOrganization() {
        return organization;
    }

    @Nullable
    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** @return the first letter of the attendee's sort index, under which the list groups it */
    @Nullable
    public String getSectionHeader() {
        return sectionHeader;
    }

    /**
     * Each setter stores its value and returns the same builder so calls chain. A builder can be
     * reused, and each build gives a new item with the builder's current values.
     */
    public static class Builder {
        private String oid;
        private String orderedDisplayName;
        private String initials;
        private String jobTitle;
        private String organization;
        private String avatarUrl;
        private String sectionHeader;

        public Builder oid(String oid) {
            this.oid = oid;
            return this;
        }

        public Builder orderedDisplayName(String orderedDisplayName) {
            this.orderedDisplayName = orderedDisplayName;
            return this;
        }

        public Builder initials(String initials) {
            this.initials = initials;
            return this;
        }

        public Builder jobTitle(String jobTitle) {
            this.jobTitle = jobTitle;
            return this;
        }

        public Builder organization(String organization) {
            this.organization = organization;
            return this;
        }

        public Builder avatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
            return this;
        }

        public Builder sectionHeader(String sectionHeader) {
            this.sectionHeader = sectionHeader;
            return this;
        }

        /**
         * The private constructor copies the builder's fields, so later setter calls don't change
         * an item already built.
         */
        public AttendeeListItem build() {
            return new AttendeeListItem(this);
        }
    }
}
