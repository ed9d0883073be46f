/*
 * Wraps a bundled resource id. It always exists, is bundled, has no path or URL, is never an icon,
 * and ignores load callbacks.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

public class ResLoadable extends BaseLoadable{

	private int _id = 0;

	public ResLoadable(int id) {
		setId(id);
	}

	public void setId(int id) {
		_id = id;
	}

	@Override
	public int getId() {
		return _id;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public void didStartLoad(boolean fromCache) {}

	@Override
	public void didFinishLoad(boolean fromCache) {}

	@Override
	public void didFailLoad(boolean fromCache) {}

	/**
	 * Overrides the base invalidate so nothing on disk is deleted. The asset path is null in any
	 * case.
	 */
	@Override
	public void invalidate() {}

	@Override
	public boolean isIcon() {
		return false;
	}

    @Override
    public String getAssetPath() {
        return null;
    }

    @Override
    public String getAssetUrl() {
        return null;
    }

    @Override
    public boolean isBundled() {
        return true;
    }
}
