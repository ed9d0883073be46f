package com.pelnenix.bearing.client.eventdirectory.controller;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.cvent.oss.android.util.ThreadUtil;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.navigation.access.IntentBuilder;
import com.pelnenix.bearing.client.util.db.DataMigrationManager;
import com.pelnenix.bearing.client.util.db.DatabaseManager;
import com.pelnenix.util.CCLogger;

/**
 * The app's first screen ({@code nx://eventSplashScreen}): when the app database is older than the bundled one it
 * copies the bundled database in, keeping the user's own rows, and records the version so this happens once per
 * version; then it opens the event directory.
 */
public class SplashController extends AppCompatActivity
{
    private static final String TAG = SplashController.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        new Thread(() -> {
            if (DataMigrationManager.getInstance().databaseRecopyNeeded())
            {
                if (new DatabaseManager().inflateAndMigrateBundledAppDb(null))
                {
                    PreferencesHelper.setAppDbVersion(DataMigrationManager.APP_DB_VERSION);
                    HostProviderManager.appDatabaseMigrationOccurred();
                }
                else
                {
                    CCLogger.error(TAG, "onCreate", "the app database could not be upgraded");
                }
            }
            ThreadUtil.runOnMainThread(this::openEventDirectory);
        }, TAG).start();
    }

    private void openEventDirectory()
    {
        if (!isFinishing())
        {
            startActivity(new IntentBuilder().buildEventDirectoryIntent(this).setPackage(getPackageName()));
            finish();
        }
    }
}
