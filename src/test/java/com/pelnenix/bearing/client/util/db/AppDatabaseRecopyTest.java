/*
 * Makes the app database look outdated by storing a version one below
 * DataMigrationManager.APP_DB_VERSION, then starts the app. The test checks that a setting saved
 * with true survives the recopy, one saved with false is dropped, and the stored version becomes
 * current. A second start leaves a newly saved false setting in place, so the recopy happens only
 * once.
 */
package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelnenix.bearing.client.eventdirectory.controller.Launcher;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.model.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start recopies the bundled app database (a new app version's schema) once per version, keeping the user's
 * own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseRecopyTest {

    @Test
    public void anOutdatedAppDatabaseIsUpgradedOnceKeepingTheUsersSettings() throws Exception {
        AppSetting.saveSettingValueForName("mine", "userChoice", true);
        AppSetting.saveSettingValueForName("server's", "serverValue", false);
        PreferencesHelper.setAppDbVersion(DataMigrationManager.APP_DB_VERSION - 1);

        // The start lands on the event directory.
        assertEquals("eventDirectory", Launcher.startApp().getData().getHost());

        assertEquals("mine", AppSetting.settingValueForName("userChoice"));
        assertNull(AppSetting.settingValueForName("serverValue"));
        assertEquals(DataMigrationManager.APP_DB_VERSION, PreferencesHelper.getAppDbVersion());

        // Saved again once the version is current; the second start keeps it.
        AppSetting.saveSettingValueForName("server's", "serverValue", false);
        Launcher.startApp();
        assertEquals("server's", AppSetting.settingValueForName("serverValue"));
    }
}
