/*
 * Checks that the event data layer follows whichever event is selected, running under Robolectric.
 * A helper builds one event's database with one location row and one activity row, closes it, and
 * saves that event as downloaded. Each test then selects an event and checks what reads it: model
 * queries, the event content provider, setting lookup and the database migration check. The
 * selection and the debug flag override are set through static calls and outlive a test, so
 * tearDown resets both after every test.
 */
package com.pelnenix.bearing.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.ApplicationSettings;
import com.pelnenix.bearing.client.DebugApplicationSettings;
import com.pelnenix.bearing.client.util.db.DatabaseHelper;
import com.pelnenix.bearing.client.util.db.EventContentProvider;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility;
import com.pelnenix.bearing.client.util.db.EventDatabaseMigrationUtility.MigrationStatus;
import com.pelnenix.bearing.client.util.db.EventDatabases;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The data the app stands on: event databases made from the shipped event schema, the app database from
 * the bundled asset, with rows each test writes, read through the app's own models and providers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Runs after every test so the next one does not start with the previous test's event selected
     * or its debug flag overrides still on.
     */
    @After
    public void tearDown() {
        // The cast picks the Event overload; a bare null would match both it and the String
        // overload used in the tests.
        Event.setSelectedEvent((Event) null);
        DebugApplicationSettings.setOverrideFlags(false);
    }

    /**
     * Derives the row oids from the event oid, so "evtA" gives the location "evtA-loc" and the
     * activity "evtA-session". The database is closed before the event is saved as downloaded.
     */
    private static void downloadedEvent(String oid, String locationName) throws Exception {
        SQLiteDatabase db = EventDatabases.create(oid);
        ContentValues location = new ContentValues();
        location.put("oid", oid + "-loc");
        location.put("name", locationName);
        db.insert("locations", null, location);
        ContentValues session = new ContentValues();
        session.put("oid", oid + "-session");
        session.put("name", "Keynote");
        db.insert("activities", null, session);
        db.close();
        // The saved event for "evtA" is named "Event evtA".
        Event event = Event.fromJSON(new JSONObject().put("oid", oid).put("name", "Event " + oid));
        event.setIsDownloaded(true);
        event.save();
    }

    @Test
    public void selectingAnEventSwitchesTheDatabaseTheModelsRead() throws Exception {
        downloadedEvent("evtA", "Hall A");
        downloadedEvent("evtB", "Hall B");

        Event.setSelectedEvent("evtA");
        // The String cast picks that overload of findByCriteria. Null criteria return every row,
        // here the single location.
        List<Location> locations = SyncObject.findByCriteria(Location.class, (String) null);
        assertEquals(1, locations.size());
        assertEquals("Hall A", locations.get(0).getName());

        Event.setSelectedEvent("evtB");
        assertEquals("Hall B", SyncObject.findByCriteria(Location.class, (String) null).get(0).getName());
        assertEquals("evtB", Event.getSelectedEventOid());
        // With evtB selected, an oid that exists only in evtA's database is not found.
        assertNull(SyncObject.findFirstByOid(Location.class, "evtA-loc"));
        // The delete goes to evtB's database, which leaves it with no locations.
        SyncObject.findFirstByOid(Location.class, "evtB-loc").delete();
        assertTrue(SyncObject.findByCriteria(Location.class, (String) null).isEmpty());

        // An oid with no saved event leaves no event selected at all.
        Event.setSelectedEvent("unknown");
        assertNull(Event.getSelectedEvent());
    }

    @Test
    public void theEventProviderAnswersOnlyForTheSelectedEvent() throws Exception {
        downloadedEvent("evtA", "Hall A");
        Event.setSelectedEvent("evtA");

        // Try-with-resources closes the cursor. The URI names evtA's activities table, which holds
        // the single "Keynote" row.
        try (Cursor rows = ApplicationDelegate.getContext().getContentResolver().query(
                EventContentProvider.buildEntityUri("evtA", "activities").build(), null, null, null, null)) {
            assertNotNull(rows);
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Keynote", rows.getString(rows.getColumnIndexOrThrow("name")));
        }
        // For an event that is not selected, the query returns null, not an empty cursor.
        assertNull(ApplicationDelegate.getContext().getContentResolver().query(
                EventContentProvider.buildEntityUri("evtB", "activities").build(), null, null, null, null));
    }

    @Test
    public void anEventSettingWinsOverTheAppSetting() throws Exception {
        downloadedEvent("evtA", "Hall A");
        SettingsHelper.saveAppSettingValueForName("from the app", "greeting");
        SettingsHelper.saveAppSettingValueForName("app only", "farewell");
        Event.setSelectedEvent("evtA");
        // Written while evtA is selected. The lookup by name then returns this value for
        // "greeting" and falls back to the app value for "farewell", which has no event value.
        SettingsHelper.saveEventSettingValueForName("from the event", "greeting", false);

        assertEquals("from the event", SettingsHelper.settingValueForName("greeting"));
        assertEquals("app only", SettingsHelper.settingValueForName("farewell"));
    }

    @Test
    public void aDebugOverrideTurnsAConfiguredFlagOff() {
        // Before any override, "game" comes back enabled. Once overrides are on, the value given
        // for it wins, and "diagnostic_tool", which is never overridden here, also reads as off.
        assertTrue(ApplicationSettings.isFeatureEnabled("game"));
        DebugApplicationSettings.setOverrideFlags(true);
        DebugApplicationSettings.overrideFeatureFlag("game", false);
        assertFalse(ApplicationSettings.isFeatureEnabled("game"));
        assertFalse(ApplicationSettings.isFeatureEnabled("diagnostic_tool"));
    }

    @Test
    public void eventDatabaseMigrationChecksTheFile() throws Exception {
        downloadedEvent("evtA", "Hall A");
        assertEquals(MigrationStatus.SUCCESS, EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), "evtA"));
        assertEquals(MigrationStatus.MISSING_DATABASE, EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), "evtNone"));

        // Puts plain text at the path evtBad's database would have. The parent folders are created
        // first because no event database was ever built for that oid.
        File corrupt = new File(DatabaseHelper.getEventDBFullPathForOid("evtBad"));
        corrupt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(corrupt)) {
            out.write("not a database".getBytes());
        }
        // Any status other than SUCCESS passes.
        assertFalse(MigrationStatus.SUCCESS == EventDatabaseMigrationUtility.migrate(ApplicationDelegate.getContext(), "evtBad"));
    }
}
