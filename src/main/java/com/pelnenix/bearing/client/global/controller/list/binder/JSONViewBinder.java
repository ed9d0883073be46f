package com.pelnenix.bearing.client.global.controller.list.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.resource.handler.ILoadableHandler;
import com.pelnenix.bearing.client.util.resource.loadable.ILoadable;
import com.pelnenix.view.LoadableImageView;

import org.json.JSONObject;

/**
 * A generic utility class for binding {@link JSONObject}s to {@link View}s
 */

public class JSONViewBinder {
	/**
	 * A holder object intended for usage with {@link JSONViewBinder}
	 */
	public static class ViewHolder {
		/**
		 * One entry per fromKeys index, filled by bindViewHolder in the same order that loadView
		 * reads them.
		 */
		private TextView[] textViews;

		private LoadableImageView imageView;

		public void setImageView(LoadableImageView imageView) {
			this.imageView = imageView;
		}

		public LoadableImageView getImageView() {
			return imageView;
		}
	}

    private ILoadableHandler bitmapHandler;
    private final String[] fromKeys;
    private int[] toResources;
    private final int layoutResource;

    private final ImageBinder imageBinder;

	/**
	 * @param layoutResource The resource containing this view
	 * @param fromKeys The datasource keys
	 * @param toResources The resources mapped to the datasource keys that will receive the mapped data
	 * @param imageBinder The imageBinder for the layout (a <code>null</code> value here means that the items from the
	 *                    datasource don't include images
	 */
	public JSONViewBinder(int layoutResource, String[] fromKeys, int[] toResources,
	                      ImageBinder imageBinder) {
		this.layoutResource = layoutResource;
		this.fromKeys = fromKeys;
		// toResources needs at least fromKeys.length entries, since bindViewHolder reads
		// toResources[i] for every key and a shorter array throws ArrayIndexOutOfBoundsException.
		this.toResources = toResources;
		this.imageBinder = imageBinder;
	}
	
	private void applyStringToTextView(TextView textView, String value) {
		// Null or empty values hide the view with GONE so it takes no space. A recycled view is
		// made visible again once it gets text.
		if(TextUtils.isEmpty(value)) {
			textView.setVisibility(View.GONE);
		} else {
			textView.setVisibility(View.VISIBLE);
			textView.setText(value);
		}
	}

    /**
     * A method that binds a single result in a results list
     * @param layoutInflater A layoutInflater - this is done here in the event that you have more than just child
     *                       views that need to be binded
     * @param model The model of the data to be mapped
     * @param givenView A given view intended for recycling if needed
     * @param parent The parent view group
     * @return The constructed or recycled view
     */
    @Nullable
    public View bindView(LayoutInflater layoutInflater, JSONObject model, @Nullable View givenView,
								@Nullable ViewGroup parent) {
        // With no model the given view comes back untouched, and it may be null.
        if (model == null) { return givenView; }

        ViewHolder holder;

        // Recycle existing view if possible
        if (givenView != null && givenView.getTag() != null) {
            // Any tagged view is taken to carry a ViewHolder made by this binder. A tag of another
            // type fails this cast.
            holder = (ViewHolder) givenView.getTag();
        }
        else {
            givenView = layoutInflater.inflate(layoutResource, parent, false);
            holder = bindViewHolder(givenView);
            if (givenView != null) {
                givenView.setTag(holder);
            }
        }

		loadView(holder, model);
		if (givenView != null) {
			// title of content being displayed - useful for accessibility
			givenView.setContentDescription(model.optString("title"));
		}
		return givenView;
    }

	/**
	 * Bind all JSONObject values into a child view of a list item.
	 *
	 * @param holder The view holder populated by {@link #bindViewHolder(View, ViewHolder)} which keeps reference to
	 *               list item child views.
	 * @param model The model of data to be mapped
	 */
	public void loadView(ViewHolder holder, JSONObject model) {
		if (holder == null || model == null) {
			return;
		}

		if(holder.getImageView() != null) {
			loadThumbnail(holder.getImageView(), model);
		}

		for (int i = 0; i < fromKeys.length; i++) {
			String binderKey = fromKeys[i];
			String value = null;

			// Missing keys and JSON null both leave value null, so the text view is hidden instead
			// of showing the null value as text.
			if (!model.isNull(binderKey)) {
				value = model.optString(binderKey);
			}
			applyStringToTextView(holder.textViews[i], value);
		}
	}


    private boolean isLoadable(JSONObject listObject) {
		if (listObject == null || imageBinder == null || !imageBinder.hasLoadableKeys()) {
			return false;
		}

		// An empty object gets no loadable, so its image view is hidden.
		return (listObject.length() > 0);
    }

	@Nullable
    protected ILoadable getLoadable(JSONObject listObject) {
		if(!isLoadable(listObject)) {
			return null;
		}

		return imageBinder.getLoadable(listObject);
    }

    protected void loadThumbnail(LoadableImageView imageView, JSONObject listObject) {
        ILoadable loadable = getLoadable(listObject);
        imageView.setLoadable(loadable);
        if (loadable != null) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the image's space, so rows with and without images
            // share the same layout.
            imageView.setVisibility(View.INVISIBLE);
        }
    }

	/*
	 * Bind the layout elements to a ViewHolder for later population in {@link #loadView(ViewHolder, JSONObject)}.
	 *
	 * @param listItemView List item parent view.
	 * @return list object view holder to replace existing tag.
	 */
    protected ViewHolder bindViewHolder(View listItemView) {
		return bindViewHolder(listItemView, new ViewHolder());
	}

	/*
	 * Bind the layout elements to a ViewHolder for later population in {@link #loadView(ViewHolder, JSONObject)}.
	 *
	 * @param listItemView List item parent view.
	 * @param viewHolder List object view holder to populate.
	 * @return list object view holder with elements populated for later reference.
	 */
	protected ViewHolder bindViewHolder(View listItemView, ViewHolder viewHolder) {
		// The image view is only looked up when a binder with a real resource id exists. Otherwise
		// getImageView stays null and loadView skips thumbnails.
		if (imageBinder != null && imageBinder.getBoundResource() != -1) {
			viewHolder.setImageView((LoadableImageView)listItemView.findViewById(imageBinder.getBoundResource()));
			if (viewHolder.getImageView() != null) {
				// The handler is read once, when the holder is created. Holders built before
				// setBitmapHandler keep the earlier handler, which may be null.
				viewHolder.getImageView().setBitmapHandler(getBitmapHandler());
			}
		}

		viewHolder.textViews = new TextView[fromKeys.length];
		for (int i = 0; i < fromKeys.length; i++) {
			viewHolder.textViews[i] = (TextView) listItemView.findViewById(toResources[i]);
		}

		return viewHolder;
	}

    /**
     * Set the bitmap handler for the JSONViewBinder, which is passed to the image view of each bound view holder.
     * @param bitmapHandler A class that implements the ILoadableHandler interface
     */
    public void setBitmapHandler(ILoadableHandler bitmapHandler) {
        // Call this before views are bound, because existing holders never pick up the new
        // handler.
        this.bitmapHandler = bitmapHandler;
    }

    private ILoadableHandler getBitmapHandler() {
        return bitmapHandler;
    }
}
