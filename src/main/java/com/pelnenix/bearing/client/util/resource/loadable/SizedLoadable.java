/*
 * Extends the themed and fallback pair with an optional target width and height, and routes load
 * events to a listener instead of to the themed loadable.
 */
package com.pelnenix.bearing.client.util.resource.loadable;

import android.graphics.Rect;

public class SizedLoadable extends PendingLoadable {

	private static final String TAG = "SizedLoadable";

	Rect size = null;
	LoadableListener _callback = null;
	
	public SizedLoadable(ILoadable themed, ILoadable fallback) {
		super(themed, fallback);
	}
	
	public SizedLoadable(ILoadable themed, ILoadable fallback, int width, int height) {
		this(themed, fallback);
		setSize(width, height);
	}
	
	public void setSize(int width, int height){
		size = new Rect(0,0,width,height);
	}
	
	public int getHeight(){
		// Without a call to setSize, both dimensions read as zero.
		return (size == null)? 0 : size.height();
	}
	
	public int getWidth(){
		return (size == null)? 0 : size.width();
	}
    //Callback handlers
    public LoadableListener getLoadableCallBack() {
        return _callback;
    }

    @Override
	public void didStartLoad(boolean fromCache) {
        // The listener receives this wrapper rather than the themed loadable, and because of the
        // override nothing reaches the themed one.
        if(getLoadableCallBack() != null){
            getLoadableCallBack().didStartLoading(this);
        }
	}

	@Override
	public void didFinishLoad(boolean fromCache) {
        if(getLoadableCallBack() != null){
            getLoadableCallBack().didFinishLoading(this);
        }
	}

	@Override
	public void didFailLoad(boolean fromCache) {
        if(getLoadableCallBack() != null){
            getLoadableCallBack().didFailLoading(this);
        }
	}

    @Override
    public boolean isTintable() {
        // Delegating tintability to the themed loadable also lets PendingLoadable.equals tell
        // tintable themes apart from untintable ones.
        return _themed != null && _themed.isTintable();
    }
}
