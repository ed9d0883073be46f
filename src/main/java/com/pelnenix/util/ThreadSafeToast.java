/*
 * Holds a toast's message and duration, and show() hands building and showing the Toast to
 * ThreadUtil.runOnMainThread using the application context.
 */
package com.pelnenix.util;

import android.widget.Toast;

import com.pelnenix.bearing.client.ApplicationDelegate;
import com.cvent.oss.android.util.ThreadUtil;

public class ThreadSafeToast {
	private String message;
	private int duration;

	public ThreadSafeToast(String message, int duration) {
		this.message = message;
		this.duration = duration;
	}
	/**
	 * Looks up the string resource right away, on the calling thread, through
	 * ApplicationDelegate's context.
	 */
	public ThreadSafeToast(int messageStringResource, int duration) {
		this.message = ApplicationDelegate.getContext().getResources().getString(messageStringResource);
		this.duration = duration;
	}
	
	public void show() {
		ThreadUtil.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ApplicationDelegate.getContext(), message, duration).show();
			}
		});
	}
}
