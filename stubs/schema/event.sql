-- Stand-in for the back end's event database schema, which the local test server builds each event's
-- database from (the app downloads it zipped and opens it as <databases>/<oid>/<oid>.sqlite3). Written from
-- what the app reads and writes: the models of the EVENT context (client/model/**), the content providers
-- (EventContentProvider, SponsorsContentProvider, AttendeeContentProvider, HttpRetryContentProvider), the
-- loaders and the sync code. The down-sync only fills tables that exist (StreamingJsonDeserializer reads a
-- table's columns with SELECT * and upserts), so every table is here, empty but for the metadata rows at the end.
-- Every model row has SyncObject's columns: pk (row id; the down-sync replaces rows by pk), oid (unique),
-- created_at, updated_at, updated_by ('C' client, 'S' server), last_sync. Dates are text, booleans 1/0.

PRAGMA user_version = 11136;

-- Session
CREATE TABLE activities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    activity_description TEXT,
    activity_code TEXT,
    location_name TEXT,
    location_oid TEXT,
    start_datetime TEXT,
    end_datetime TEXT,
    is_all_day INTEGER,
    track_oid TEXT,
    parent_activity_oid TEXT,
    child_sort_order INTEGER,
    custom_one TEXT,
    custom_two TEXT,
    custom_three TEXT,
    custom_four TEXT,
    custom_five TEXT,
    icon_name TEXT,
    external_ref TEXT,
    external_source TEXT,
    capacity_type TEXT,
    session_state TEXT,
    featured INTEGER
);

-- Asset: images and documents of an entity (asset_type IMAGE_MAIN, IMAGE_DETAIL, DOCUMENT, ...)
CREATE TABLE assets (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    name TEXT,
    asset_type TEXT,
    caption TEXT,
    asset_url TEXT,
    asset_path TEXT,
    original_asset_size INTEGER
);

-- traveldata Attachment (kind 'traveldata; v1'); AttachmentsContentProvider is not written yet, the table
-- name is assumed
CREATE TABLE attachments (
    oid TEXT PRIMARY KEY,
    disposition TEXT,
    kind TEXT,
    content_length INTEGER,
    content_url TEXT,
    content_checksum TEXT,
    content TEXT,
    created_at TEXT,
    updated_at TEXT,
    deleted_at TEXT,
    last_sync TEXT
);

-- Attendee (ContactablePerson); AttendeeContentProvider joins contacts on contact_id, AppointmentDataModel
-- joins schedule_item_invitees on ident (so no schedule_item_oid / is_organizer here)
CREATE TABLE attendees (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    first_name TEXT,
    last_name TEXT,
    suffix TEXT,
    job_title TEXT,
    organization_oid TEXT,
    organization_name TEXT,
    display_email TEXT,
    avatar_url TEXT,
    bio TEXT,
    address TEXT,
    address_2 TEXT,
    city TEXT,
    state TEXT,
    country TEXT,
    zipcode TEXT,
    phone_mobile TEXT,
    phone_work TEXT,
    phone_other TEXT,
    phone_other_type TEXT,
    website TEXT,
    website_2 TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    linkedin_url TEXT,
    compass_url TEXT,
    custom_fields_search_data TEXT,
    is_public INTEGER,
    visible_on_attendee_list INTEGER,
    sort_index TEXT,
    sort_key TEXT,
    ident TEXT,
    contact_id TEXT,
    messaging_id TEXT,
    generation INTEGER,
    is_confirmed INTEGER,
    messaging_activated INTEGER
);

-- Banner
CREATE TABLE banners (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    name TEXT,
    caption TEXT,
    asset_url TEXT,
    asset_path TEXT,
    asset_tablet_path TEXT,
    asset_tablet_url TEXT,
    url TEXT,
    banner_interval_seconds INTEGER
);

-- BeaconTrigger
CREATE TABLE beacon_triggers (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    proximity TEXT,
    beacon_id_uuid TEXT,
    beacon_id_major INTEGER,
    beacon_id_minor INTEGER,
    start_at TEXT,
    end_at TEXT,
    url TEXT,
    notify_when TEXT
);

-- Bookmark (user data)
CREATE TABLE bookmarks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT
);

-- CompassItem: notes, photos, check-ins and shares (user data)
CREATE TABLE compass_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    share_type TEXT,
    message TEXT,
    attachment_path TEXT,
    attachment_status TEXT,
    status TEXT
);

-- Contact: shared and received contacts (user data); no visible_on_attendee_list here, the attendee
-- picker's where clause names it unqualified over attendees joined with contacts
CREATE TABLE contacts (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    first_name TEXT,
    last_name TEXT,
    suffix TEXT,
    job_title TEXT,
    organization_oid TEXT,
    organization_name TEXT,
    display_email TEXT,
    avatar_url TEXT,
    bio TEXT,
    address TEXT,
    address_2 TEXT,
    city TEXT,
    state TEXT,
    country TEXT,
    zipcode TEXT,
    phone_mobile TEXT,
    phone_work TEXT,
    phone_other TEXT,
    phone_other_type TEXT,
    website TEXT,
    website_2 TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    linkedin_url TEXT,
    compass_url TEXT,
    custom_fields_search_data TEXT,
    is_public INTEGER,
    display_name TEXT,
    status TEXT,
    shared_or_received TEXT,
    source TEXT,
    is_linkedin_connection INTEGER DEFAULT 0
);

-- CustomListItem (custom lists: SELECT pk AS _id, * ... WHERE list_name = ? ORDER BY sort_index)
CREATE TABLE custom_list_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    url TEXT,
    list_name TEXT,
    list_item_name TEXT,
    sort_index INTEGER,
    platform TEXT,
    app_url TEXT,
    dynamic_url TEXT
);

-- DeletedItem (user data: deletions waiting for the up-sync)
CREATE TABLE deleted_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT
);

-- EntityPolicy (joined with entity_policy_memberships, whose entity_type / entity_oid are named unqualified)
CREATE TABLE entity_policies (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    policy_type TEXT,
    parameters TEXT
);

-- EntityPolicyMembership
CREATE TABLE entity_policy_memberships (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_policy_oid TEXT,
    entity_type TEXT,
    entity_oid TEXT
);

-- EventSetting (schemaVersion, lastDownSyncUTC, notificationLastSyncDate, upSyncCache, attendeeOrder, ...)
CREATE TABLE event_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    attribute_name TEXT,
    attribute_value TEXT,
    is_user_setting INTEGER
);

-- ExternalLink (a Navigable)
CREATE TABLE external_links (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    url TEXT,
    display_name TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    type TEXT
);

-- FeedItem: activity-feed posts (the columns of DatabaseQueryHelper.createFeedItemTable; actor / object / target
-- are JSON text, the user's flag is kept in object)
CREATE TABLE feed_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    verb TEXT,
    published TEXT,
    actor TEXT,
    object TEXT,
    target TEXT
);

-- GroupRestriction: an entity restricted to user groups
CREATE TABLE group_restrictions (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    group_oid TEXT
);

-- CachedHttpRetry: requests to send again (HttpRetryContentProvider inserts or replaces by oid)
CREATE TABLE http_retry (
    oid TEXT PRIMARY KEY,
    httpMethod INTEGER,
    url TEXT,
    body TEXT,
    context TEXT,
    callbackClassName TEXT
);

-- LaunchItem
CREATE TABLE launch_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    display_name TEXT,
    url TEXT,
    sequence_number INTEGER,
    icon_name TEXT,
    auth_required INTEGER,
    app_url TEXT,
    dynamic_url TEXT
);

-- ListTemplate (multi-level lists)
CREATE TABLE list_templates (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    list_name TEXT,
    list_level INTEGER,
    javascript_template TEXT,
    bind_variables TEXT
);

-- Location
CREATE TABLE locations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    map_oid TEXT,
    name TEXT,
    location_description TEXT,
    main_sponsor TEXT,
    latitude REAL,
    longitude REAL,
    coordinates TEXT,
    address TEXT,
    address_2 TEXT,
    city TEXT,
    state TEXT,
    country TEXT,
    zipcode TEXT,
    is_persisted INTEGER,
    website TEXT,
    website_2 TEXT,
    phone_mobile TEXT,
    phone_work TEXT,
    phone_other TEXT,
    phone_other_type TEXT,
    email TEXT,
    email_2 TEXT,
    twitter_url TEXT,
    linkedin_url TEXT,
    facebook_url TEXT
);

-- MapSetting (map.width, map.height, map.tileSideLength)
CREATE TABLE map_settings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    map_oid TEXT,
    name TEXT,
    value TEXT
);

-- Map, NXWMap
CREATE TABLE maps (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    map_type TEXT,
    tile_package_url TEXT,
    image_updated_at TEXT
);

-- MdEntity: table <-> model class metadata (EntityMetadata; required by EventDatabaseMigrationUtility)
CREATE TABLE md_entities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    db_table_name TEXT,
    model_class_base_name TEXT,
    singular_display_name TEXT,
    plural_display_name TEXT,
    is_upsync INTEGER
);

-- MdView: view -> base table (EntityMetadata.baseTableNameFor; required by EventDatabaseMigrationUtility)
CREATE TABLE md_views (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    view_name TEXT
);

-- MessageHistory's stored message keys (SecureKey), deleted by key_name
CREATE TABLE message_history (
    key_name TEXT PRIMARY KEY,
    key_value TEXT
);

-- Notification: push notifications of the event
CREATE TABLE notifications (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    message TEXT,
    published_at TEXT,
    nx_url TEXT,
    notification_state TEXT
);

-- Organization (exhibitors, sponsors)
CREATE TABLE organizations (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    organization_name TEXT,
    address TEXT,
    address_2 TEXT,
    city TEXT,
    state TEXT,
    zipcode TEXT,
    country TEXT,
    phone_work TEXT,
    phone_mobile TEXT,
    phone_other TEXT,
    phone_other_type TEXT,
    email TEXT,
    email_2 TEXT,
    website TEXT,
    website_2 TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    linkedin_url TEXT,
    org_description TEXT,
    location_name TEXT,
    location_oid TEXT,
    is_sponsor INTEGER,
    lead_retrieval_survey_oid TEXT,
    custom_one TEXT,
    custom_two TEXT,
    custom_three TEXT,
    custom_four TEXT,
    custom_five TEXT,
    sponsorship_level_oid TEXT,
    featured INTEGER
);

-- Page
CREATE TABLE pages (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    description TEXT
);

-- Person (speakers)
CREATE TABLE people (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    first_name TEXT,
    last_name TEXT,
    display_name TEXT,
    suffix TEXT,
    title TEXT,
    bio TEXT,
    organization_oid TEXT,
    organization_name TEXT,
    address TEXT,
    address_2 TEXT,
    city TEXT,
    state TEXT,
    country TEXT,
    zipcode TEXT,
    phone_work TEXT,
    phone_mobile TEXT,
    phone_other TEXT,
    phone_other_type TEXT,
    email TEXT,
    email_2 TEXT,
    website TEXT,
    website_2 TEXT,
    twitter_url TEXT,
    facebook_url TEXT,
    linkedin_url TEXT,
    role_list TEXT,
    featured INTEGER
);

-- Presenter: a person presenting an activity
CREATE TABLE presenters (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    person_oid TEXT,
    activity_oid TEXT,
    role TEXT,
    sort_order_key INTEGER
);

-- Rating (user data)
CREATE TABLE ratings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    rating INTEGER
);

-- RelatedSession
CREATE TABLE related_activities (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    activity_oid_one TEXT,
    activity_oid_two TEXT
);

-- Reminder (user data)
CREATE TABLE reminders (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    reminder_text TEXT,
    fire_date TEXT,
    viewed INTEGER,
    start_datetime TEXT,
    notification_state TEXT,
    event_oid TEXT
);

-- ScheduleItemInvitee (user data; joined with attendees on ident, so no first_name / last_name / suffix here)
CREATE TABLE schedule_item_invitees (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    schedule_item_oid TEXT,
    ident TEXT,
    state TEXT,
    is_organizer INTEGER
);

-- ScheduleItem: my schedule's sessions and appointments (user data)
CREATE TABLE schedule_items (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    name TEXT,
    location TEXT,
    note TEXT,
    start_datetime TEXT,
    end_datetime TEXT,
    latitude TEXT,
    longitude TEXT,
    status TEXT,
    registration_status TEXT,
    appointment_type TEXT,
    available_actions TEXT,
    is_mandatory INTEGER,
    is_user_updated INTEGER
);

-- SocialWallItem: the social wall's feed items (FetchSocialWallDataIntentService deletes by oid, then inserts;
-- actor / object / target are JSON text)
CREATE TABLE socialwall_items (
    oid TEXT PRIMARY KEY,
    verb TEXT,
    published TEXT,
    actor TEXT,
    object TEXT,
    target TEXT
);

-- sponsorship levels of organizations (SponsorsContentProvider: s.oid, s.name); no featured / asset_url /
-- organization_name here, the sponsors query names those unqualified
CREATE TABLE sponsorship_levels (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT
);

-- Survey (surveys and polls)
CREATE TABLE surveys (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    cvent_survey_id INTEGER,
    status TEXT,
    published_at TEXT,
    end_at TEXT,
    related_entities TEXT,
    survey_type TEXT,
    caption TEXT,
    sequence_number INTEGER,
    context_uuid_generator_type TEXT
);

-- Tagging: a tag on an entity
CREATE TABLE taggings (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    entity_table_name TEXT,
    entity_record_oid TEXT,
    tag_oid TEXT
);

-- Tag
CREATE TABLE tags (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    tag_type TEXT
);

-- Theme (user data: the event theme JSON)
CREATE TABLE themes (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    theme_json TEXT
);

-- Track
CREATE TABLE tracks (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    track_description TEXT,
    color TEXT,
    sequence_number INTEGER
);

-- UserGroup: the oids of the signed-in user's groups (inserted with oid only)
CREATE TABLE user_groups (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE
);

-- ---------------------------------------------------------------------------------------------------------
-- Views
-- ---------------------------------------------------------------------------------------------------------

-- EventNotification: the notification centre, i.e. push notifications, pending contact requests and fired
-- reminders (those with a notification_state), newest first by received_at
CREATE VIEW v_notifications AS
SELECT n.pk, n.oid, n.created_at, n.updated_at, n.updated_by, n.last_sync,
       'notifications' AS entity_table_name, n.oid AS entity_record_oid,
       NULL AS contact_first_name, NULL AS contact_last_name, NULL AS contact_display_name,
       NULL AS contact_organization_name, NULL AS contact_email, NULL AS contact_job_title,
       NULL AS contact_avatar_url,
       NULL AS reminder_activity_name, NULL AS reminder_activity_oid, NULL AS reminder_activity_start_datetime,
       n.message AS notification_message, n.nx_url AS notification_url,
       COALESCE(n.published_at, n.created_at) AS received_at, n.notification_state
FROM notifications n
UNION ALL
SELECT c.pk, c.oid, c.created_at, c.updated_at, c.updated_by, c.last_sync,
       'contacts', c.oid,
       c.first_name, c.last_name, c.display_name,
       c.organization_name, c.display_email, c.job_title,
       c.avatar_url,
       NULL, NULL, NULL,
       NULL, NULL,
       COALESCE(c.updated_at, c.created_at), NULL
FROM contacts c
WHERE c.status = 'pending'
UNION ALL
SELECT r.pk, r.oid, r.created_at, r.updated_at, r.updated_by, r.last_sync,
       'reminders', r.oid,
       NULL, NULL, NULL,
       NULL, NULL, NULL,
       NULL,
       COALESCE(a.name, si.name), r.entity_record_oid, r.start_datetime,
       r.reminder_text, NULL,
       r.fire_date, r.notification_state
FROM reminders r
LEFT JOIN activities a ON r.entity_table_name = 'activities' AND a.oid = r.entity_record_oid
LEFT JOIN schedule_items si ON r.entity_table_name = 'schedule_items' AND si.oid = r.entity_record_oid
WHERE r.notification_state IS NOT NULL;

-- Location.getChildRelatedRecords, VMapLocation: each location of a map, and the activities and
-- organizations at it
CREATE VIEW v_map_locations AS
SELECT l.oid AS oid, 'locations' AS entity_table_name, l.oid AS entity_record_oid, l.name AS entity_name,
       NULL AS activity_name, l.oid AS location_oid, l.name AS location_name, l.map_oid AS map_oid,
       l.coordinates AS coordinates, l.latitude AS latitude, l.longitude AS longitude,
       NULL AS start_datetime, NULL AS end_datetime
FROM locations l
UNION ALL
SELECT a.oid, 'activities', a.oid, a.name,
       a.name, l.oid, l.name, l.map_oid,
       l.coordinates, l.latitude, l.longitude,
       a.start_datetime, a.end_datetime
FROM activities a
JOIN locations l ON l.oid = a.location_oid
UNION ALL
SELECT o.oid, 'organizations', o.oid, o.organization_name,
       NULL, l.oid, l.name, l.map_oid,
       l.coordinates, l.latitude, l.longitude,
       NULL, NULL
FROM organizations o
JOIN locations l ON l.oid = o.location_oid;

-- ItemsAtLocationModel: organizations with their main image
CREATE VIEW v_organizations AS
SELECT o.pk, o.oid, o.organization_name, o.location_oid,
       (SELECT s.asset_path FROM assets s WHERE s.entity_table_name = 'organizations'
            AND s.entity_record_oid = o.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_path,
       (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'organizations'
            AND s.entity_record_oid = o.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_url
FROM organizations o;

-- ItemsAtLocationModel: activities with their main image
CREATE VIEW v_all_activities AS
SELECT a.pk, a.oid, a.name AS activity_name, a.location_oid, a.start_datetime, a.end_datetime,
       (SELECT s.asset_path FROM assets s WHERE s.entity_table_name = 'activities'
            AND s.entity_record_oid = a.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_path,
       (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'activities'
            AND s.entity_record_oid = a.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_url
FROM activities a;

-- The schedule ("activity-tracks", grouped by oid): the activities the user may see (group restrictions),
-- with track, location, main image, the user's schedule item and bookmark, and one row per speaker and tag
-- for the filters (speaker_oid IN (..), tag_oid IN (..), track_oid IN (..), bookmark_oid IS NOT NULL).
-- Columns read by ScheduleListItemViewModel, ScheduleViewModel, ScheduleCriteriaHelper and GuideCardsProvider.
CREATE VIEW a_v_schedule_activity_tracks AS
SELECT a.pk AS pk, a.oid AS oid, a.name AS name, a.activity_description AS description,
       a.start_datetime AS start_datetime, a.end_datetime AS end_datetime,
       COALESCE(l.name, a.location_name) AS location_name, a.location_oid AS location_oid,
       a.track_oid AS track_oid, t.name AS track_name, t.color AS track_color,
       a.icon_name AS icon_name, a.featured AS featured,
       a.session_state AS session_state, a.capacity_type AS capacity_type,
       a.external_source AS session_external_source,
       (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'activities'
            AND s.entity_record_oid = a.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_url,
       a.oid AS activity_oid,
       si.oid AS schedule_item_oid, si.registration_status AS registration_status,
       si.appointment_type AS appointment_type,
       CASE WHEN si.available_actions LIKE '%edit%' THEN 1 ELSE 0 END AS is_editable,
       NULL AS my_invitation_ident, NULL AS my_invitation_state, NULL AS my_invitation_is_organizer,
       0 AS sent_invitees_count, 0 AS non_declined_sent_invitees_count,
       b.oid AS bookmark_oid, p.person_oid AS speaker_oid, tg.tag_oid AS tag_oid
FROM activities a
LEFT JOIN tracks t ON t.oid = a.track_oid
LEFT JOIN locations l ON l.oid = a.location_oid
LEFT JOIN schedule_items si ON si.entity_table_name = 'activities' AND si.entity_record_oid = a.oid
    AND ifnull(si.status, '') != 'deleted'
LEFT JOIN bookmarks b ON b.entity_table_name = 'activities' AND b.entity_record_oid = a.oid
LEFT JOIN presenters p ON p.activity_oid = a.oid
LEFT JOIN taggings tg ON tg.entity_table_name = 'activities' AND tg.entity_record_oid = a.oid
WHERE NOT EXISTS (SELECT 1 FROM group_restrictions gr
                  WHERE gr.entity_table_name = 'activities' AND gr.entity_record_oid = a.oid)
   OR EXISTS (SELECT 1 FROM group_restrictions gr
              WHERE gr.entity_table_name = 'activities' AND gr.entity_record_oid = a.oid
                AND gr.group_oid IN (SELECT g.oid FROM user_groups g));

-- The schedule's days ("schedule_dates")
CREATE VIEW a_v_schedule_activity_tracks_outline AS
SELECT pk, oid, start_datetime, end_datetime, activity_oid, appointment_type,
       my_invitation_ident, my_invitation_state
FROM a_v_schedule_activity_tracks;

-- My schedule ("my-schedule"): the schedule items not deleted, as their activity (sessions) or themselves
-- (appointments), one row per invitee of the item; the user's row is picked with
-- ifnull(my_invitation_ident, '') = <ident> OR (my_invitation_ident IS NULL AND activity_oid IS NOT NULL)
CREATE VIEW a_v_my_schedule_activity_tracks AS
SELECT si.pk AS pk, si.oid AS oid, COALESCE(a.name, si.name) AS name,
       COALESCE(a.activity_description, si.note) AS description,
       COALESCE(a.start_datetime, si.start_datetime) AS start_datetime,
       COALESCE(a.end_datetime, si.end_datetime) AS end_datetime,
       COALESCE(l.name, a.location_name, si.location) AS location_name, a.location_oid AS location_oid,
       a.track_oid AS track_oid, t.name AS track_name, t.color AS track_color,
       a.icon_name AS icon_name, a.featured AS featured,
       a.session_state AS session_state, a.capacity_type AS capacity_type,
       a.external_source AS session_external_source,
       (SELECT s.asset_url FROM assets s WHERE s.entity_table_name = 'activities'
            AND s.entity_record_oid = a.oid AND s.asset_type = 'IMAGE_MAIN' ORDER BY s.pk LIMIT 1) AS asset_url,
       a.oid AS activity_oid,
       si.oid AS schedule_item_oid, si.registration_status AS registration_status,
       si.appointment_type AS appointment_type,
       CASE WHEN si.available_actions LIKE '%edit%' THEN 1 ELSE 0 END AS is_editable,
       inv.ident AS my_invitation_ident, inv.state AS my_invitation_state,
       inv.is_organizer AS my_invitation_is_organizer,
       (SELECT COUNT(*) FROM schedule_item_invitees s
        WHERE s.schedule_item_oid = si.oid AND ifnull(s.is_organizer, 0) IN (0, 'f', 'false')) AS sent_invitees_count,
       (SELECT COUNT(*) FROM schedule_item_invitees s
        WHERE s.schedule_item_oid = si.oid AND ifnull(s.is_organizer, 0) IN (0, 'f', 'false')
          AND ifnull(s.state, '') != 'declined') AS non_declined_sent_invitees_count
FROM schedule_items si
LEFT JOIN activities a ON si.entity_table_name = 'activities' AND a.oid = si.entity_record_oid
LEFT JOIN tracks t ON t.oid = a.track_oid
LEFT JOIN locations l ON l.oid = a.location_oid
LEFT JOIN schedule_item_invitees inv ON inv.schedule_item_oid = si.oid
WHERE ifnull(si.status, '') != 'deleted';

-- My schedule's days ("my_schedule_dates")
CREATE VIEW a_v_my_schedule_activity_tracks_outline AS
SELECT pk, oid, start_datetime, end_datetime, activity_oid, appointment_type,
       my_invitation_ident, my_invitation_state
FROM a_v_my_schedule_activity_tracks;

-- ---------------------------------------------------------------------------------------------------------
-- Metadata rows (EntityMetadata): table <-> model class, by the back end's class names (the app maps
-- Activity to its Session model); the down-sync checks a table's rows by them and DataMigrationManager finds
-- the models of the user-data tables by them.
-- ---------------------------------------------------------------------------------------------------------

INSERT INTO md_entities (oid, updated_by, db_table_name, model_class_base_name, singular_display_name, plural_display_name, is_upsync) VALUES
    ('md-activities', 'S', 'activities', 'Activity', 'Session', 'Sessions', 0),
    ('md-assets', 'S', 'assets', 'Asset', 'Asset', 'Assets', 0),
    ('md-attendees', 'S', 'attendees', 'Attendee', 'Attendee', 'Attendees', 0),
    ('md-banners', 'S', 'banners', 'Banner', 'Banner', 'Banners', 0),
    ('md-beacon_triggers', 'S', 'beacon_triggers', 'BeaconTrigger', 'Beacon Trigger', 'Beacon Triggers', 0),
    ('md-bookmarks', 'S', 'bookmarks', 'Bookmark', 'Bookmark', 'Bookmarks', 1),
    ('md-compass_items', 'S', 'compass_items', 'CompassItem', 'Note', 'Notes', 1),
    ('md-contacts', 'S', 'contacts', 'Contact', 'Contact', 'Contacts', 0),
    ('md-custom_list_items', 'S', 'custom_list_items', 'CustomListItem', 'Custom List Item', 'Custom List Items', 0),
    ('md-deleted_items', 'S', 'deleted_items', 'DeletedItem', 'Deleted Item', 'Deleted Items', 0),
    ('md-entity_policies', 'S', 'entity_policies', 'EntityPolicy', 'Entity Policy', 'Entity Policies', 0),
    ('md-entity_policy_memberships', 'S', 'entity_policy_memberships', 'EntityPolicyMembership', 'Entity Policy Membership', 'Entity Policy Memberships', 0),
    ('md-event_settings', 'S', 'event_settings', 'EventSetting', 'Event Setting', 'Event Settings', 0),
    ('md-external_links', 'S', 'external_links', 'ExternalLink', 'Link', 'Links', 0),
    ('md-feed_items', 'S', 'feed_items', 'FeedItem', 'Post', 'Posts', 1),
    ('md-group_restrictions', 'S', 'group_restrictions', 'GroupRestriction', 'Group Restriction', 'Group Restrictions', 0),
    ('md-launch_items', 'S', 'launch_items', 'LaunchItem', 'Launch Item', 'Launch Items', 0),
    ('md-list_templates', 'S', 'list_templates', 'ListTemplate', 'List Template', 'List Templates', 0),
    ('md-locations', 'S', 'locations', 'Location', 'Location', 'Locations', 0),
    ('md-map_settings', 'S', 'map_settings', 'MapSetting', 'Map Setting', 'Map Settings', 0),
    ('md-maps', 'S', 'maps', 'Map', 'Map', 'Maps', 0),
    ('md-notifications', 'S', 'notifications', 'Notification', 'Notification', 'Notifications', 0),
    ('md-organizations', 'S', 'organizations', 'Organization', 'Organization', 'Organizations', 0),
    ('md-pages', 'S', 'pages', 'Page', 'Page', 'Pages', 0),
    ('md-people', 'S', 'people', 'Person', 'Speaker', 'Speakers', 0),
    ('md-presenters', 'S', 'presenters', 'Presenter', 'Presenter', 'Presenters', 0),
    ('md-ratings', 'S', 'ratings', 'Rating', 'Rating', 'Ratings', 1),
    ('md-related_activities', 'S', 'related_activities', 'RelatedActivity', 'Related Session', 'Related Sessions', 0),
    ('md-reminders', 'S', 'reminders', 'Reminder', 'Reminder', 'Reminders', 0),
    ('md-schedule_item_invitees', 'S', 'schedule_item_invitees', 'ScheduleItemInvitee', 'Invitee', 'Invitees', 1),
    ('md-schedule_items', 'S', 'schedule_items', 'ScheduleItem', 'Schedule Item', 'Schedule Items', 1),
    ('md-sponsorship_levels', 'S', 'sponsorship_levels', 'SponsorshipLevel', 'Sponsorship Level', 'Sponsorship Levels', 0),
    ('md-surveys', 'S', 'surveys', 'Survey', 'Survey', 'Surveys', 0),
    ('md-taggings', 'S', 'taggings', 'Tagging', 'Tagging', 'Taggings', 0),
    ('md-tags', 'S', 'tags', 'Tag', 'Tag', 'Tags', 0),
    ('md-themes', 'S', 'themes', 'Theme', 'Theme', 'Themes', 0),
    ('md-tracks', 'S', 'tracks', 'Track', 'Track', 'Tracks', 0);

INSERT INTO md_views (oid, updated_by, entity_table_name, view_name) VALUES
    ('mv-v_all_activities', 'S', 'activities', 'v_all_activities'),
    ('mv-v_organizations', 'S', 'organizations', 'v_organizations');
