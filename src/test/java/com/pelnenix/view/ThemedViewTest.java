/*
 * Sets up a downloaded, selected event whose database is built from the schema with no rows, next
 * to a LocalServer. It then opens a minimal event-context activity and a StyledTextView whose text
 * colour refers to a theme colour. Each ThemeSync run fetches the server's theme, and after
 * refreshThemeValues the text and the action bar show it, including a colour later changed on the
 * server.
 */
package com.pelnenix.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.pelnenix.bearing.MainLooper;
import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.eventguide.sync.themesync.ThemeSync;
import com.pelnenix.bearing.client.global.controller.AViewController;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.util.db.EventDatabases;
import com.pelnenix.server.LocalBackend;
import com.pelnenix.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** Themed views on an event screen take the event theme's colours, from the theme sync against the LocalServer. */
@RunWith(RobolectricTestRunner.class)
public class ThemedViewTest {

    /** An event screen, as the guide's screens are: the EVENT context of AViewController. */
    public static class EventScreen extends AViewController {
        @Override
        protected int specifyContentViewId() {
            // Any small layout will do, since the screen only has to exist in the EVENT context.
            return R.layout.list_header;
        }

        @Override
        protected DBContext.DBContextType getDBContextType() {
            return DBContext.DBContextType.EVENT;
        }
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalBackend.start();
        // The database only has to exist with its schema, so the handle is closed at once.
        EventDatabases.create("evt-spring").close();
        Event event = new Event();
        event.setOid("evt-spring");
        event.setIsDownloaded(true);
        event.save();
        Event.setSelectedEvent("evt-spring");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the theme sync off the main thread, as the sync service does, while the main looper delivers. */
    private static void syncTheme() throws Exception {
        MainLooper.offMain(() -> {
            // Each run gets a fresh AtomicBoolean that starts out false.
            new ThemeSync(new AtomicBoolean()).sync();
            return null;
        });
    }

    @Test
    public void themedTextTakesTheEventColourAndFollowsAThemeChange() throws Exception {
        EventScreen screen = Robolectric.buildActivity(EventScreen.class).setup().get();
        StyledTextView text = new StyledTextView(screen, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.styled_text_color, "@color/app_navigation_bar_color").build());
        text.refreshThemeValues();
        // Before the first sync the view shows a colour different from the server's theme colour.
        assertEquals(Color.parseColor("#1E5AA8"), text.getCurrentTextColor());

        syncTheme();
        text.refreshThemeValues();
        assertEquals(Color.parseColor("#2E7D32"), text.getCurrentTextColor());
        // The action bar takes the synced colour too, without any refresh call on the screen.
        assertEquals(Color.parseColor("#2E7D32"), screen.getActionBarBackgroundColor());

        // A colour changed on the server shows only after another sync and refresh.
        server.setEventColor("evt-spring", "#AD1457");
        syncTheme();
        text.refreshThemeValues();
        assertEquals(Color.parseColor("#AD1457"), text.getCurrentTextColor());
    }
}
