-- The app database, tumbleweed.sqlite3: the build packs it as the asset databases/tumbleweed.sqlite3, which
-- DatabaseHelper copies to the app's databases directory on first use (DatabaseManager recopies it, keeping
-- the user's rows through DataMigrationManager, when PreferencesHelper.getAppDbVersion() < 11136).
-- It holds the models annotated @DBContext(APP). Every model row has SyncObject's columns: pk (row id), oid
-- (unique: saves update by oid, then insert), created_at, updated_at, updated_by ('C' client, 'S' server),
-- last_sync. Dates are text (SyncDateHelper), booleans 1/0.

-- DatabaseHelper opens the database at version 11136 (and runs onUpgrade when it differs)
PRAGMA user_version = 11136;

-- AppSetting: app-wide settings (tokenInfo, userInfo, cachedDownloadInfo, respondent_access_tokens, apid, ...)
CREATE TABLE app_settings (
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

-- Event: the events of the directory that were downloaded or opened (AppContentProvider serves it)
CREATE TABLE events (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    name TEXT,
    short_name TEXT,
    description TEXT,
    locality TEXT,
    icon_url TEXT,
    start_date TEXT,
    end_date TEXT,
    time_zone TEXT,
    features TEXT,
    appointment_mode TEXT,
    session_scheduling_enabled INTEGER,
    session_capacity_integration_enabled INTEGER,
    my_schedule_enabled INTEGER,
    checkin_enabled INTEGER,
    cc_branding INTEGER,
    preview INTEGER,
    login_required INTEGER,
    invite_only INTEGER,
    is_private INTEGER,
    is_hidden INTEGER,
    published INTEGER,
    is_downloaded INTEGER,
    database_url TEXT,
    event_secret TEXT,
    sync_url TEXT,
    game_settings_url TEXT,
    default_home TEXT,
    content_mode TEXT,
    feeds TEXT
);

-- UserProfile: the signed-in user's profile and access token per event
CREATE TABLE users (
    pk INTEGER PRIMARY KEY AUTOINCREMENT,
    oid TEXT UNIQUE,
    created_at TEXT,
    updated_at TEXT,
    updated_by TEXT,
    last_sync TEXT,
    event_oid TEXT,
    access_token TEXT,
    user_json TEXT,
    last_user_json TEXT,
    associated_events TEXT,
    ident TEXT
);
