/*
 * Base fragment that calls the subclass's updateTheme whenever a local theme-updated broadcast
 * arrives while the fragment is started. onStart creates a fresh receiver and registers it with
 * the app-wide LocalBroadcastManager. onStop unregisters it, so theme updates are not delivered
 * while the fragment is stopped. It also keeps a trace object set through _nr_setTrace for the
 * tracing interface it implements.
 */
package com.pelnenix.bearing.client.eventguide.controller.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

/**
 * ThemeUpdateableFragment is a Fragment that updates its theme when the theme has been updated by the app.
 */
@Instrumented
public abstract class ThemeUpdateableFragment extends Fragment implements TraceFieldInterface {

    public Trace _nr_trace;
    private BroadcastReceiver receiver;

    @Override
    public void onStart() {
        super.onStart();
        initThemeUpdatedBroadcastReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null check covers a stop that has no start before it. The field holds the receiver
        // registered by the latest start.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(ApplicationDelegate.getContext()).unregisterReceiver(receiver);
        }
    }

    private void initThemeUpdatedBroadcastReceiver() {
        // Each start replaces the field with a new receiver, and the next onStop unregisters that
        // same instance.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Comparing from the constant side means a null action simply does not match.
                if ("com.pelnenix.themeUpdated".equals(intent.getAction())) {
                    updateTheme();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnenix.themeUpdated");

        LocalBroadcastManager bus = LocalBroadcastManager.getInstance(ApplicationDelegate.getContext());
        if (bus != null) {
            bus.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {
        }
    }

    // Called when the app's theme has been updated.
    protected abstract void updateTheme();
}
