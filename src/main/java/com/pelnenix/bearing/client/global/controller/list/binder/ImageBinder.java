/*
 * Abstract base for image binders: it holds the id of the view that receives the image and the
 * database context type, which defaults to EVENT. Subclasses decide through hasLoadableKeys and
 * getLoadable whether a model yields an ILoadable.
 */
package com.pelnenix.bearing.client.global.controller.list.binder;

import com.pelnenix.bearing.client.annotation.DBContext;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;

/**
 * Defines a mechanism for binding json objects to a {@link com.pelnenix.bearing.client.util.resource.loadable.ILoadable}
 */
public abstract class ImageBinder {
	/**
	 * JSONViewBinder treats -1 as having no image view, so it then looks up no image view.
	 */
	private int _boundResId = -1;
	private DBContext.DBContextType _dbContextType = DBContext.DBContextType.EVENT;

	public ImageBinder(int boundResId) {
		_boundResId = boundResId;
	}

    public ImageBinder(int boundResId, DBContext.DBContextType dbContextType) {
        this(boundResId);
        _dbContextType = dbContextType;
    }

	public int getBoundResource() {
		return _boundResId;
	}

	public DBContext.DBContextType getDbContextType() {
		return _dbContextType;
	}

	public abstract boolean hasLoadableKeys();

	public abstract ILoadable getLoadable(Object model);
}
