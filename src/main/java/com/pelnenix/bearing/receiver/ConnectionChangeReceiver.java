/*
 * Turns a connectivity broadcast into an app-level network-change intent that carries wifi and
 * mobile flags, and hands it straight to the application object instead of broadcasting it.
 */
package com.pelnenix.bearing.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.net.NetworkAvailabilityCheck;

/**
 * A BroadcastReceiver for handling connection changes for data and WiFi
 */
public class ConnectionChangeReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent netIntent)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMgr.getActiveNetworkInfo();

		Intent intent = new Intent("com.pelnenix.networkChanged");
		// Each flag needs an active, connected network plus its own type check; with no active
		// network both flags are false.
		boolean wifi = ni != null && ni.isConnected() && NetworkAvailabilityCheck.wifiEnabled(connMgr);
		boolean mobile = ni != null && ni.isConnected() && NetworkAvailabilityCheck.mobileEnabled(connMgr);
		intent.putExtra("wifi", wifi);
		intent.putExtra("mobile", mobile);

		// The cast requires the application class to be ApplicationDelegate.
		ApplicationDelegate appDelegate = (ApplicationDelegate) context.getApplicationContext();
		appDelegate.onNetworkChange(intent);
	}
}
