/*
 * Groups several loadables under one processor so they can be checked and invalidated together. It
 * has no path, URL or id of its own and ignores load callbacks, while exists, isIcon and
 * invalidate fan out over the entries.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;

public class ArrayLoadable extends BaseLoadable{
	final IDrawableProcessor _processor;
	final ILoadable[] _loadables;
	
	public ArrayLoadable(IDrawableProcessor processor, ILoadable...loadables) {
		_processor = processor;
		_loadables = loadables;
	}
	
	public ILoadable[] getLoadables() {
		return _loadables;
	}
	
	@Override
	public boolean isBundled() {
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
	public boolean exists() {
		// Null entries are skipped, so an empty array counts as existing, and the first child that
		// is missing returns false.
		for(ILoadable l : _loadables) if(l != null)
			if(!l.exists()) return false;
		return true;
	}

	@Override
	public void didStartLoad(boolean fromCache) {}

	@Override
	public void didFinishLoad(boolean fromCache) {}

	@Override
	public void didFailLoad(boolean fromCache) {}
	
	@Override
	public void invalidate() {
		for(ILoadable l : _loadables) if(l != null)
			l.invalidate();
	}

	@Override
	public boolean isIcon() {
		for(ILoadable l : _loadables) if(l != null)
			if(!l.isIcon()) return false;
		return true;
	}
	
	@Override
	public int getId() {
		return 0;
	}
}
