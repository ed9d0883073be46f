/*
 * Runs on the manager's worker looper and turns each incoming ImageMessage into a download.
 * Requests are checked against downloads already in flight, queued, and taken one at a time by
 * next(). next() creates a ".tmp" file beside the asset path and starts an async HTTP fetch. Each
 * completion callback clears the request and calls next() again, which chains through the queue.
 * Results return as ResultMessage or RequestStatus objects through the callbackHandler.
 */
package com.pelnenix.bearing.client.util.resource.provider;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelnenix.bearing.client.global.service.HubError;
import com.pelnenix.bearing.client.util.file.FilesystemUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.bearing.client.util.resource.processor.IDrawableProcessor;
import com.pelnenix.bearing.net.httpclient.CompassHttpClient;
import com.pelnenix.bearing.net.httpclient.HttpClientResultCallback;
import com.pelnenix.bearing.net.httpclient.HttpHeaders;
import com.pelnenix.util.CCLogger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

class ImageRequestConsumer extends Handler {

	private static final String TAG = ImageRequestConsumer.class.getSimpleName();
	private final boolean DEBUG = false;
	
	private AtomicInteger runningTasks = new AtomicInteger();
	/**
	 * Holds requests whose download has started. Additions and removals go through the set's lock,
	 * and iteration additionally needs the explicit synchronized block in enqueueRequest.
	 */
	private final Set<LoadableRequest> activeDownloads = Collections.synchronizedSet(new HashSet<LoadableRequest>());
	/**
	 * Null until setCallbackHandler runs; while null, success and failure messages are built but
	 * not sent.
	 */
	private Handler callbackHandler;
	private final BlockingQueue<LoadableRequest> queue = new LinkedBlockingQueue<LoadableRequest>();

	public ImageRequestConsumer(Looper looper)
	{
		super(looper);
	}
	
	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		ImageMessage imageMessage = (ImageMessage) message.obj;
		enqueueRequest(imageMessage.loadable, imageMessage.processor, imageMessage.inflateBitmap);
	}
	
	protected void enqueueRequest(final ILoadable loadable, final IDrawableProcessor imageProcessor, boolean inflateBitmap) {
		// do a check for duplicate requests for this loadable
		boolean duplicateFound = false;
		// Only started downloads are in this set, so two requests for the same URL made before
		// either starts are both queued. A matching URL with a different inflateBitmap value is
		// not a duplicate.
		synchronized(activeDownloads) {
			Iterator<LoadableRequest> it = activeDownloads.iterator();
			while(it.hasNext()) {
				LoadableRequest existingRequest = it.next();
				if(existingRequest.getLoadable().getAssetUrl().equals(loadable.getAssetUrl()) && existingRequest.isInflateBitmap() == inflateBitmap) {
					duplicateFound = true;
					break;
				}
			}
		}
		
		if(!duplicateFound) {
			LoadableRequest request = new LoadableRequest(loadable, imageProcessor);
			request.setInflateBitmap(inflateBitmap);
			if(!queue.add(request)) {
				CCLogger.error(TAG, "enqueueRequest: failed to enqueue request for some reason.");
				if(loadable != null) {
					loadable.didFinishLoad(false);
				}
			}
		}
		
		// next() runs even when the request was dropped as a duplicate, so this call can still
		// start another queued request.
		next();
	}

	private void next()
	{
		if(runningTasks.incrementAndGet() >= 1) {
			runningTasks.decrementAndGet();
		}
		final LoadableRequest request;
		try
		{
			if(queue.isEmpty()) {
				return;
			}
			request = queue.take();
		}
		catch (InterruptedException e)
		{
			CCLogger.warn(TAG, "next", "queue interrupted!");
			return;
		}
		
		final ILoadable loadable = request.getLoadable();
		if (loadable != null)
		{
			// The temp path is the asset path plus ".tmp", so "images/a.png" becomes
			// "images/a.png.tmp". A bare name with no directory has no parent file and stops here.
			final String path = getTempPathForFile(loadable.getAssetPath());
			File file = new File(path);
			if (file.getParentFile() == null)
			{
				CCLogger.error(TAG, "next", String.format("failed to get local file. File will not be dowloaded. loadable=%s, temp=%s", loadable, path));
				return;
			}
			file.getParentFile().mkdirs();
			
			try {
				// createNewFile returns false and leaves an existing file in place. Only an
				// IOException aborts, reporting didFinishLoad(false).
				file.createNewFile();
			}
			catch(IOException e) {
				CCLogger.error(TAG, "next", "failed to create temp file.  File will not be downloaded. loadable=" + loadable);
				loadable.didFinishLoad(false);
				clear(request);
				return;
			}
			
			final String assetUrl = loadable.getAssetUrl();
					
			CompassHttpClient.getInstance().getFileAsync(assetUrl, null, new HttpClientResultCallback<byte[]>() {

				// Adding the request when the fetch starts is what lets later enqueueRequest calls
				// for the same URL and flag detect it as a duplicate.
				@Override
				public void didStartRequest() {
					// mark that this download has started so it won't get duplicated
					activeDownloads.add(request);
				}
				
				@Override
				public void didFinishRequest(int httpStatus, HttpHeaders header, byte[] content)
				{
					File file = new File(loadable.getAssetPath());
					boolean exists = file.exists();
					try {
						// An asset file that already exists is kept and the downloaded bytes are
						// discarded, yet the success message is still sent.
						if(!exists) {
							FilesystemUtil.saveDataToFile(content, loadable.getAssetPath());
						}
						sendSuccessMessageToUi(request);
					}
					catch(Exception e) {
						// a failed save skips the success message
					}
					
					// Clearing, decrementing and calling next() also run after a failed save, so
					// one bad file does not stall the queue.
					clear(request);
					runningTasks.decrementAndGet();
					next();
				}
				
				@Override
				public void didFinishWithError(HubError error) {
					if("Forbidden".equals(error.getMessage())) {
						CCLogger.error(TAG, "next", String.format("FileAsyncHttpResponseHandler.onFailure: Error [e=%s, assetUrl = %s]. Error message = %s]", error, assetUrl, error.getHubErrorMessage()));
					}
					else {
						CCLogger.error(TAG, "next", String.format("FileAsyncHttpResponseHandler.onFailure: Error [e=%s,  assetUrl = %s]. Error message = %s]", error, assetUrl, error.getHubErrorMessage()));
					}
					
					// Errors send a "fail" status, which ImageRequestManager turns into
					// didFailLoad, and then continue with the queue.
					runningTasks.decrementAndGet();
					sendRequestFailToUi(request);
					clear(request);
					next();
				}
			});
		}
	}

	private void sendSuccessMessageToUi(LoadableRequest request) {
		ResultMessage pMessage = new ResultMessage();
		// With inflateBitmap set, the bitmap is built from the saved file here on the calling
		// thread. Without it, bitmapExpected is false, so the manager skips its missing-image
		// warning.
		if(request.isInflateBitmap()) {
			pMessage.bitmap = new LocalLoadableProvider().bitmapFromLoadable(request.getLoadable(), true);
		}
		else {
			pMessage.bitmapExpected = false;
		}
		pMessage.request = request;
		Message message = Message.obtain();
		message.obj = pMessage;
		if(callbackHandler != null) {
			callbackHandler.sendMessage(message);
		}
	}
	
	private void sendRequestFailToUi(LoadableRequest request) {
		RequestStatus status = new RequestStatus();
		status.request = request;
		status.status = "fail";
		Message message = Message.obtain();
		message.obj = status;
		if(callbackHandler != null) {
			callbackHandler.sendMessage(message);
		}
	}
	
	private String getTempPathForFile(String path)
	{
		return path + ".tmp";
	}

	public boolean clear(LoadableRequest request) {
		return activeDownloads.remove(request);
	}

	public void setCallbackHandler(Handler handler) {
		this.callbackHandler = handler;
	}
	
}
