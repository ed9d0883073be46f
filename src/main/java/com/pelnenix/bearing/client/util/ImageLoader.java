/*
 * Static helpers that start Glide image loads into ImageViews or Targets. A true result means the
 * request was handed to Glide, not that the image arrived. Most paths go through getRequest, which
 * passes the URL through BucketUtil.parseBucketFlag, and then applyOptions, which maps an Options
 * object onto the request. A header variant wraps the URL in a GlideUrl carrying the current
 * user's access token. Exceptions while building or starting a request are logged and turned into
 * false, and loadImageSync instead blocks and returns null on failure.
 */
package com.pelnenix.bearing.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.model.User;
import com.pelnenix.bearing.client.util.resource.BucketUtil;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.util.CCLogger;

public class ImageLoader
{
	private static final String TAG = "ImageLoader";

	/**
	 * A new Options has every flag false, both image ids 0 and no listener or disk cache strategy.
	 */
	public static <T extends ImageView> boolean loadImage(T imageView, String url)
	{
		return loadImage(imageView, url, new Options());
	}

	public static boolean loadImageFromAssetsFolder(@NonNull ImageView imageView, @NonNull ILoadable loadable)
	{
		boolean success = false;

		if (isValidUrl(loadable.getAssetPath()))
		{
			String resourcePath = "file:///android_asset/" + loadable.getAssetPath();
			success = loadImage(imageView, Uri.parse(resourcePath).getPath());
		}

		return success;
	}

    public static <T extends Target<Drawable>> boolean loadImageFromAssetsFolder(@NonNull T target, @NonNull ILoadable loadable)
	{
		boolean success = false;

		if (isValidUrl(loadable.getAssetPath()))
		{
			String resourcePath = "file:///android_asset/" + loadable.getAssetPath();
			success = loadImage(target, Uri.parse(resourcePath).getPath());
		}

		return success;
	}

    public static  <T extends Target<Drawable>> boolean loadImage(@NonNull T target, @NonNull String imageUrl)
    {
        return loadImage(target, imageUrl, new Options());
    }

    /**
     * Uses the loadable's asset URL rather than its asset path, and does not check it for
     * emptiness.
     */
    public static <T extends Target<Drawable>> boolean loadImage(@NonNull T target, @NonNull ILoadable loadable, Options options)
	{
		return loadImage(target, loadable.getAssetUrl(), options);
	}

    /**
     * Target variants take their context from ApplicationDelegate because a Target carries none.
     */
    public static <T extends Target<Drawable>> boolean loadImage(@NonNull T target, @NonNull String imageUrl, Options options)
    {
        boolean success = false;
        try
        {
            GlideRequest<Drawable> request = getRequest(ApplicationDelegate.getContext(), imageUrl, options);
            request.into(target);
            success = true;
        }
        catch (Exception e)
        {
            CCLogger.warn(TAG, "loadImage: " + e.getMessage());
        }
        return success;
    }

	/**
	 * Uses the view's own context, unlike the Target variants.
	 */
	public static <T extends ImageView> boolean loadImage(T imageView, String url, Options options)
	{
		boolean success = false;
		try
		{
            GlideRequest<Drawable> glideRequest = getRequest(imageView.getContext(), url, options);
            glideRequest.into(imageView);
			success = true;
		}
		catch (Exception e)
		{
			CCLogger.warn(TAG, "loadImage: " + e.getMessage());
		}
		return success;
	}

	/**
	 * Skips BucketUtil and Options. An empty URL is thrown and caught right away, so it is logged
	 * and false is returned.
	 */
	public static boolean loadImageAsBitmap(SimpleTarget<Bitmap> simpleTarget, String imageUrl)
	{
		boolean success = false;
		try
		{
			if (isValidUrl(imageUrl))
			{
                GlideApp.with(ApplicationDelegate.getContext())
						.asBitmap()
						.load(imageUrl)
						.into(simpleTarget);
				success = true;
			}
			else
			{
				throw new IllegalArgumentException("imageUrl");
			}
		}
		catch (Exception e)
		{
			CCLogger.warn(TAG, "loadImageAsBitmap: " + e.getMessage());
		}
		return success;
	}

    public static boolean loadImageAsDrawable(SimpleTarget<Drawable> simpleTarget, String imageUrl)
    {
        boolean success = false;
        try
        {
            if (isValidUrl(imageUrl))
            {
                GlideApp.with(ApplicationDelegate.getContext())
                        .asDrawable()
                        .load(imageUrl)
                        .into(simpleTarget);
                success = true;
            }
            else
            {
                throw new IllegalArgumentException("imageUrl");
            }
        }
        catch (Exception e)
        {
            CCLogger.warn(TAG, "loadImageAsBitmap: " + e.getMessage());
        }
        return success;
    }

    /**
     * Blocks the calling thread until Glide's future completes. Any failure, including an
     * interrupted wait, yields null, and the URL is not passed through BucketUtil.
     */
    public static Bitmap loadImageSync(String imageUrl)
	{
		Bitmap bitmap = null;
		try
		{
			bitmap = Glide.with(ApplicationDelegate.getContext())
				.asBitmap()
				.load(imageUrl)
				.submit()
				.get();
		}
		catch (Exception ignore)
		{
		}
		return bitmap;
	}

	/**
	 * An empty URL throws inside getRequestWithDefaultHeaders and ends here as a logged false.
	 */
	public static <T extends ImageView> boolean loadImageWithDefaultHeaders(T imageView, String url, Options options)
	{
		boolean success = false;
		try
		{
            getRequestWithDefaultHeaders(imageView.getContext(), url, options).into(imageView);
            success = true;
		}
		catch (Exception e)
		{
			CCLogger.warn(TAG, "loadImage: " + e.getMessage());
		}
		return success;
	}

    /**
     * The URL is not checked here; callers that need a check do it before calling.
     */
    private static GlideRequest<Drawable> getRequest(Context context, String url, Options options)
	{
        return applyOptions(
                GlideApp.with(context).load(BucketUtil.parseBucketFlag(url)),
                options);
	}

    private static GlideRequest<Drawable> getRequestWithDefaultHeaders(Context context, String url, Options options)
    {
        GlideRequest<Drawable> request = null;
        if (isValidUrl(url))
        {
            request = applyOptions(GlideApp.with(context)
                    .load(getUrlWithDefaultHeaders(url)), options);
        }
        else
        {
            throw new IllegalArgumentException("imageUrl");
        }
        return request;
    }

    /**
     * The access token is read from the User singleton each time a URL is built, so a request uses
     * whatever token is current at that moment.
     */
    private static GlideUrl getUrlWithDefaultHeaders(String url)
	{
		GlideUrl glideUrl = null;

		if (isValidUrl(url))
		{
            glideUrl = new GlideUrl(BucketUtil.parseBucketFlag(url), new LazyHeaders.Builder()
				.addHeader("Access-Token", User.getInstance().getAccessToken())
				.build());
		}
		else
		{
			throw new IllegalArgumentException("imageUrl");
		}
		return glideUrl;
	}

    /**
     * The calls run in this order, so when flags are combined centerCrop comes after fitCenter and
     * dontTransform and is the transform left standing. The builder's return values are not used.
     */
    private static GlideRequest<Drawable> applyOptions(GlideRequest<Drawable> request, Options options)
	{
		if (options.fitCenter)
		{
			request.fitCenter();
		}

		if (options.dontAnimate)
		{
			request.dontAnimate();
		}

		if (options.dontTransform)
		{
			request.dontTransform();
		}

		if (options.crossFade)
		{
			request.transition(DrawableTransitionOptions.withCrossFade());
		}

		if (options.centerCrop)
		{
			request.centerCrop();
		}

		if (options.listener != null)
		{
			request.listener(options.listener);
		}

		if (options.diskCacheStrategy != null)
		{
			request.diskCacheStrategy(options.diskCacheStrategy);
		}

        // Placeholder, error image and memory-cache setting are applied on every request, even at
        // their default values.
        request.placeholder(options.placeHolderId);
        request.error(options.errorImageId);
        request.skipMemoryCache(options.skipMemoryCache);

		return request;
	}

	/**
	 * Only rejects null or empty strings; the format is not checked.
	 */
	private static boolean isValidUrl(String url)
	{
		return !TextUtils.isEmpty(url);
	}

	/**
	 * Mutable settings read once, when applyOptions builds a request, so changing a field
	 * afterwards does not affect loads already started.
	 */
	public static class Options
	{
		public boolean crossFade;
		public boolean centerCrop;
		public boolean fitCenter;
		public boolean dontAnimate;
		public boolean dontTransform;
		public boolean skipMemoryCache;

		public int errorImageId = 0;

        public int placeHolderId;

		public RequestListener<Drawable> listener;
		public DiskCacheStrategy diskCacheStrategy;
	}
}
