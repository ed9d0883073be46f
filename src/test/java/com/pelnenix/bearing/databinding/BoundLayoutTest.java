/*
 * Inflates the launch-button layout through DataBindingUtil with a view model that wraps one
 * LaunchItem. It checks that executePendingBindings puts the item's display name into the button
 * text and the item itself into its tag, with no click listener yet. A listener set on the view
 * model afterwards must reach the button after the next executePendingBindings, so the binding has
 * to follow changes to the view model.
 */
package com.pelnenix.bearing.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.viewmodel.StyledLaunchButtonViewModel;
import com.pelnenix.bearing.client.model.LaunchItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A bound layout through the app's data-binding mappers: its view model's values, then a property change. */
@RunWith(RobolectricTestRunner.class)
public class BoundLayoutTest {

    @Test
    public void launchButtonShowsItsItemAndFollowsItsClickListener() {
        Application app = RuntimeEnvironment.getApplication();
        LaunchItem item = new LaunchItem();
        item.setDisplayName("Schedule");
        item.setUrl("nx://activities");
        StyledLaunchButtonViewModel viewModel = new StyledLaunchButtonViewModel(item);

        // A null parent with attachToParent false gives a detached root, which is enough for the
        // bindings and for performClick.
        ViewLaunchButtonBinding binding = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.view_launch_button, null, false);
        binding.setViewModel(viewModel);
        binding.executePendingBindings();
        assertEquals("Schedule", binding.ccEventGuideLaunchButton.getText().toString());
        assertSame(item, binding.ccEventGuideLaunchButton.getTag());
        assertFalse(binding.ccEventGuideLaunchButton.hasOnClickListeners());

        // A one-element array lets the lambda set the flag, since a local captured by a lambda
        // must be effectively final.
        boolean[] clicked = new boolean[1];
        viewModel.setOnClickListener(view -> clicked[0] = true);
        binding.executePendingBindings();
        binding.ccEventGuideLaunchButton.performClick();
        assertTrue(clicked[0]);
    }
}
