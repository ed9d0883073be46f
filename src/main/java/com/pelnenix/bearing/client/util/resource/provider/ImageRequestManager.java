/*
 * Coordinates image loading for views. requestImage forwards each request to an
 * ImageRequestConsumer on a dedicated HandlerThread. When a View is given, it also returns a
 * placeholder async drawable and records the view in a weak map. Results come back as messages to
 * handleMessage on the UI thread. There, onPostRequest builds the final drawable once and installs
 * it on each waiting view whose pending loadable has the same asset URL. setContext must first be
 * called with an Activity, because that is what creates the callback Handler that receives
 * results.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import com.pelnenix.bearing.client.util.resource.ThemeableHelper;
import com.pelnenix.bearing.client.util.resource.drawable.IAsyncDrawable;
import com.pelnenix.bearing.client.util.resource.drawable.PendingLoadableState;
import com.pelnenix.bearing.client.util.resource.handler.IProviderCallback;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.client.util.resource.processor.SingleDrawableProcessor;
import com.pelnenix.util.CCLogger;
import com.pelnenix.view.util.DrawableTintingUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/*
 * This is the image provider for Loadable objects.  References a number of worker classes to load
 * the images (or start the loading).  
 * 
 * Pretty much the only thing you should be doing is calling requestImage on this class.
 */
public class ImageRequestManager implements Handler.Callback
{
	private final static String TAG = ImageRequestManager.class.getSimpleName();
	
	private static ImageRequestManager instance; 
	/**
	 * Held weakly so the manager does not keep an Activity alive; once the context is collected,
	 * onPostRequest drops results.
	 */
	private WeakReference<Context> context;

	/**
	 * Maps each waiting view to its asset URL. The weak keys let discarded views leave the map
	 * without explicit removal.
	 */
	private final WeakHashMap<View, String> loadingViews = new WeakHashMap<View, String>();
	private final ImageRequestConsumer worker;
	
	private ImageRequestManager() {
		HandlerThread thread = new HandlerThread("ImageRequestManager", 1);
		thread.start();
		worker = new ImageRequestConsumer(thread.getLooper());
	}
	
	private void initCallbackHandler() {
		Context context = getContext();
		if(context!=null && context instanceof Activity) {
			final Handler.Callback handlerCallback = this;
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Built inside runOnUiThread so the Handler binds to the main looper, which
					// puts handleMessage and all view updates on the UI thread. A non-Activity
					// context never installs one.
					Handler handler = new Handler(handlerCallback);
					worker.setCallbackHandler(handler);
				}
			});
		}
	}
	
	public static ImageRequestManager getInstance() {
		if (instance == null) {
			synchronized (ImageRequestManager.class) {
				if(instance == null) {
					instance = new ImageRequestManager();
				}
			}
		}
		
		return instance;
	}
	
	private Context getContext()
	{
		if (context != null)
		{
			return context.get();
		}
		
		return null;
	}
	
	public void setContext(Context pContext)
	{
		context = new WeakReference<Context>(pContext);
		// Each call replaces the worker's callback Handler, so later results go to the latest
		// Activity.
		initCallbackHandler();
	}
	
	/**
	 * Asks the manager to request an image.  Requests get placed on a worker queue, and will most likely not be returned right away.  
	 * Loaded images are applied in onPostRequest as they finish loading.
	 * @param loadable - Loadable for image asset 
	 * @param view - view that will show the image, or null to only start the request
	 * @param processor - builds the placeholder and final drawables
	 * @param callback - supplies the placeholder bitmap, may be null
	 * @return the placeholder drawable for the view, or null if no view was given
	 */
	public Drawable requestImage(ILoadable loadable, View view, IDrawableProcessor processor, IProviderCallback callback) {
		return requestImage(loadable, view, processor, callback, true);
	}

	public Drawable requestImage(ILoadable loadable, View view, IDrawableProcessor processor, IProviderCallback callback, boolean inflateBitmap) {
		Message message = Message.obtain();
		ImageMessage imageMessage = new ImageMessage();
		imageMessage.loadable = loadable;
		imageMessage.processor = processor;
		imageMessage.inflateBitmap = inflateBitmap;
		message.obj = imageMessage;
		// The download is requested before the view check, so a null view still starts loading and
		// just gets no placeholder.
		worker.sendMessage(message);
		
		if(view == null) {
			return null;
		}
		
		// Reuse requires the same ILoadable instance, compared by identity. A different loadable
		// for an already pending URL gets a fresh placeholder.
		Drawable drawable = (Drawable) getMatchingAsyncDrawable(loadable, view);
		if (drawable == null) {
    		PendingLoadableState pendingLoadableState = new PendingLoadableState();
    		pendingLoadableState.loadable = loadable;
    		pendingLoadableState.viewRef = new WeakReference<View>(view);
    		pendingLoadableState.processor = processor;
    		Bitmap placeholderBitmap = null;
    		if (callback != null) {
    			// Without a callback the placeholder array is {null}, and the processor receives
    			// that null as index 0.
    			placeholderBitmap = callback.getDefaultBitmap(getContext(), loadable);
    		}
    		
    		drawable = processor.getAsyncDrawable(new Bitmap[] {placeholderBitmap}, view.getResources(), pendingLoadableState);
    		loadingViews.put(view, loadable.getAssetUrl());
    	}
		
		return drawable;
	}
	
	public IAsyncDrawable getMatchingAsyncDrawable(ILoadable loadable, View imageView) {
        Drawable drawable = ThemeableHelper.getPendingDrawable(imageView);
        IAsyncDrawable asyncDrawable = null;
        if (drawable instanceof IAsyncDrawable) {
            asyncDrawable = (IAsyncDrawable)drawable;
        }
        if (asyncDrawable != null) {
            PendingLoadableState thisState = asyncDrawable.getPendingLoadableState();
            if (thisState != null && thisState.loadable == loadable) {
                return asyncDrawable;
            }
        }
        return null;
    }

	@Override
	public boolean handleMessage(Message msg)
	{
	    Object messageObject = msg.obj;
	    if(messageObject instanceof ResultMessage)
	    {
	    	onPostRequest((ResultMessage) messageObject);
	    	return true;
	    } 
	    else if (messageObject instanceof RequestStatus)
	    {
	    	onRequestStatus((RequestStatus) messageObject);
	    	return true;
	    }
	    
	    // Returning false lets Handler fall back to its own handleMessage for other message types.
	    return false;
	}

	private void onRequestStatus(RequestStatus status) {
		ILoadable loadable = status.request.getLoadable();
		if(status.status.equals("start")) {
			loadable.didStartLoad(false);
		}
		else if(status.status.equals("fail")) {
			loadable.didFailLoad(false);
		}
	}

	private void onPostRequest(ResultMessage message) {
		Context context = getContext();
		Bitmap bitmap = message.bitmap;
		LoadableRequest request = message.request;
		if (context == null)
			return;
		
		// A null bitmap means either inflateBitmap was false, in which case bitmapExpected is
		// false and nothing is logged, or no bitmap came back for the saved file.
		if (bitmap == null) {
			if(message.bitmapExpected) {
				CCLogger.warn(TAG, "onPostRequest: image not at expected location.  cannot load image.");
			}
			return;
		}
		
		IDrawableProcessor processor;
		if (request.getProcessor() == null) {
			CCLogger.warn(TAG, "onPostRequest: no processor bound to request.  will use default.  loadable=" + request.getLoadable());
			processor = new SingleDrawableProcessor();
		}
		else {
			processor = request.getProcessor();
		}
		
		// The loadable is passed as null so the processor does not tint; tinting is applied below
		// from each matching view's pending loadable.
		Drawable drawable = processor.process(null, new Bitmap[] {bitmap}, context.getResources());
		
		List<View> removableViews = new ArrayList<View>();
		Iterator<View> it = loadingViews.keySet().iterator();
		while(it.hasNext()) {
			View view = it.next();
			IAsyncDrawable asyncDrawable = RemoteLoadableProvider.getPendingDrawable(view);
			if(asyncDrawable == null) {
				continue;
			}
			
			PendingLoadableState pendingState = asyncDrawable.getPendingLoadableState();
			// Views match by asset URL string, not by loadable identity, so one download serves
			// every view waiting on that URL. For example, two views waiting on one URL both
			// receive this single drawable instance, and didFinishLoad runs twice.
			if(pendingState != null && pendingState.loadable.getAssetUrl().equals(request.getLoadable().getAssetUrl())) {
				if (pendingState.loadable.isTintable()) {
            			DrawableTintingUtil.tintDrawable(pendingState.loadable, drawable);
                }
            	ThemeableHelper.setPendingDrawable(view, drawable);
            	request.getLoadable().didFinishLoad(false);
            	removableViews.add(view);
				
			}
		}
		
		// Matched views are removed after the loop because removing from a WeakHashMap while
		// iterating its key set would throw ConcurrentModificationException.
		for(View removableView : removableViews) {
			loadingViews.remove(removableView);
		}
	}
}
