/*
 * Checks two things about the delegate: the manifest's Application is its static context, and its
 * current activity is the resumed one until that activity is destroyed.
 */
package com.pelnenix.bearing.client;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationDelegateTest {

    @Test
    public void theManifestsApplicationIsTheStaticContext() {
        assertSame(RuntimeEnvironment.getApplication(), ApplicationDelegate.getContext());
    }

    @Test
    public void currentActivityFollowsTheResumedActivity() {
        // The cast holds because the static context is the manifest's Application, as the first
        // test asserts.
        ApplicationDelegate delegate = (ApplicationDelegate) ApplicationDelegate.getContext();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), delegate.getCurrentActivity());
        // After pause, stop and destroy, no activity is current, so the delegate must have cleared
        // it by then.
        controller.pause().stop().destroy();
        assertNull(delegate.getCurrentActivity());
    }
}
