/*
 * Turns a JSONObject row into a ListLoadable built from two configured keys, an asset path and an
 * asset URL. The path and URL values are passed on together with the context type inherited from
 * ImageBinder. A model that is not a JSONObject, or has neither value, yields null.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.loadable.ListLoadable;
import com.pelnenix.util.StringUtility;

import org.json.JSONObject;

public class RemoteImageBinder extends ImageBinder {

	private String _assetPathKey;
	private String _assetUrlKey;

    public RemoteImageBinder(int boundResourceId, String assetPathKey, String assetUrlKey) {
        super(boundResourceId);
        _assetPathKey = assetPathKey;
	    _assetUrlKey = assetUrlKey;
    }

	public String getAssetPathKey() {
		return _assetPathKey;
	}

	public String getAssetUrlKey() {
		return _assetUrlKey;
	}

	@Override
	public ILoadable getLoadable(Object model) {
		if (model instanceof JSONObject) {
			JSONObject jsonModel = ((JSONObject) model);
			Object path = jsonModel.opt(getAssetPathKey());
			// Values that StringUtility reports as null or empty are set to null, so only real
			// values reach ListLoadable.
			if (StringUtility.isNullOrEmpty(path)) {
				path = null;
			}
			Object url = jsonModel.opt(getAssetUrlKey());
			if (StringUtility.isNullOrEmpty(url)) {
				url = null;
			}
			// One usable value is enough: an empty path with URL "u" gives ListLoadable(null, "u",
			// context).
			if (!StringUtility.isNullOrEmpty(path) || !StringUtility.isNullOrEmpty(url)) {
				return new ListLoadable((String) path, (String) url, getDbContextType());
			}
		}
		return null;
	}

	@Override
	public boolean hasLoadableKeys() {
		// Only the URL key is checked, so a binder with just a path key reports no keys, and
		// JSONViewBinder then never calls getLoadable.
		return (_assetUrlKey != null);
	}
}
