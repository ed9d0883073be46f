package com.pelnenix.bearing.client.util.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelnenix.bearing.client.model.AppSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recopying the bundled app database (a new app version's schema) keeps the user's own rows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDatabaseRecopyTest {

    @Test
    public void recopyingTheAppDatabaseKeepsTheUsersSettingsOnly() {
        AppSetting.saveSettingValueForName("mine", "userChoice", true);
        AppSetting.saveSettingValueForName("server's", "serverValue", false);

        assertTrue(new DatabaseManager().inflateAndMigrateBundledAppDb(null));

        assertEquals("mine", AppSetting.settingValueForName("userChoice"));
        assertNull(AppSetting.settingValueForName("serverValue"));
    }
}
