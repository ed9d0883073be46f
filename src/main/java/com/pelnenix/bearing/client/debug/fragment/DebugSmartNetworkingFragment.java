package com.pelnenix.bearing.client.debug.fragment;

import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

/**
 * The network the app sees: whether it is online and the data centre its requests go to.
 */
public class DebugSmartNetworkingFragment extends BaseDebugFragment {

    @Override
    protected void addItems() {
        addRow("Network available", NetworkAvailabilityCheck.isNetworkAvailable());
        addRow("Data center", HostProviderManager.getCurrentDataCenter());
        addRow("Default data center", HostProviderManager.getDefaultAppDataCenter());
    }
}
