/*
 * Resolves a row's image through a ResourceProxy: the string stored under the themed key is handed
 * to the proxy, which returns the ILoadable. The proxy is held weakly. If the proxy is gone, the
 * model is not a JSONObject, or the key is absent, the result is null.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.ResourceProxy;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeBinder extends ImageBinder {

	private final String themedKey;
	private final String imageKey;
	/**
	 * The weak reference does not keep the proxy alive, so once it is collected every getLoadable
	 * call returns null.
	 */
	private WeakReference<ResourceProxy> proxyRef;

	public ThemeBinder(int boundResourceId, String themedKey, String imageKey, DBContext.DBContextType dbContextType,
	                   ResourceProxy resourceProxy) {
		super(boundResourceId, dbContextType);
		this.themedKey = themedKey;
		this.imageKey = imageKey;
		proxyRef = new WeakReference<>(resourceProxy);
	}

	public String getThemedKey() {
		return themedKey;
	}

	public String getImageKey() {
		return imageKey;
	}

	protected ResourceProxy getProxy() {
		return (proxyRef != null) ? proxyRef.get() : null;
	}


	@Override
	public boolean hasLoadableKeys() {
		// Only themedKey decides this, since it is the only key getLoadable reads.
		return (themedKey != null);
	}

	@Override
	public ILoadable getLoadable(Object model) {
		return getLoadable(getProxy(), model);
	}

	private ILoadable getLoadable(ResourceProxy proxy, Object model) {
		if (proxy == null) {
			return null;
		}
		if (model instanceof JSONObject) {
			JSONObject jsonModel = (JSONObject) model;
			try {
				// A JSONException thrown by getString is caught, so an unreadable value gives null
				// rather than an error.
				if (jsonModel.has(getThemedKey())) {
					return proxy.getLoadable(jsonModel.getString(getThemedKey()));
				}
			} catch (JSONException e) {
				// fall through and return null below
			}
		}
		return null;
	}
}
