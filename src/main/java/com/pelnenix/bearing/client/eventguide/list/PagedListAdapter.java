package com.pelnenix.bearing.client.eventguide.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.list.loader.PagedListLoader;
import com.pelnenix.bearing.client.global.controller.list.ADataSourceAdapter;
import com.pelnenix.bearing.client.global.controller.list.SectionedListDataSourceAdapter;
import com.pelnenix.bearing.client.global.model.list.ISectionedModel;
import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * ListAdapter that loads further pages as the end of the list is reached.
 *
 */
@Deprecated
public class PagedListAdapter extends SectionedListDataSourceAdapter
{
	private static final String TAG = "PagedListAdapter";

	public PagedListAdapter(Context context, ADataSourceAdapter parentAdapter,
	                        ISectionedModel model, int baseIDOffset, int baseHeaderIDOffset)
	{
		super(context, parentAdapter, model, baseIDOffset, baseHeaderIDOffset);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//If it's a loading listitem, then we set the Loading view to display/visible
		if (getItemViewType(position) == IGNORE_ITEM_VIEW_TYPE && (isLoading() || hasMore()))
		{
			convertView = getPendingView(parent);
		}
		else
		{
			//listitems
			checkAndLoadNextPage(position);
			convertView = super.getView(position, convertView, parent);
		}

		return convertView;
	}

	/**
	 * Checks to see if there is another page to load and loads if needed
     */
	private void checkAndLoadNextPage(int position)
	{
		//if there are pages to load and the listitem selected is at the end of currently loaded pages
		//we have reached the last loaded list item so send broadcast to load more
		if (hasMore() && position == (super.getCount() - 1))
		{
			((PagedListLoader.PagedModel)getModel()).broadcastPageLoad();
		}
	}

	/**
	 * returns the convertView for the Loading listitem
     */
	private View getPendingView(@NonNull ViewGroup parent)
	{
		View convertView = null;
		final Context context = parent.getContext();

		if (context != null)
		{
			LayoutInflater li = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.list_item_loading,parent,false);
		}

		// Returns null when the parent has no context.
		return convertView;
	}

	/**
	 * returns null for positions past the loaded items, such as the loading listitem
     */
	@Override
	public Object getItem(int position)
	{
		return position >= super.getCount() ? null : super.getItem(position);
	}

	/**
	 * returns if the listitem is a loading listitem or normal listitem
     */
	@Override
	public boolean isEnabled(int position)
	{
		// The loading row is never clickable, which is why areAllItemsEnabled returns false.
		return position < super.getCount() && super.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * if there are more pages to load/is loading then this position in the list will be a loading listitem
	 * @return IGNORE_ITEM_VIEW_TYPE || super.getItemViewType(position)
     */
	@Override
	public int getItemViewType(int position)
	{
        // The loading row sits at index super.getCount(), just past the loaded items.
        return (isLoading() || hasMore()) && position == super.getCount()? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
    }

	/**
	 * adds one view type for the loading listitem
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    /**
	 * if there is a loading listitem it adds 1 onto the count to keep paging automatic
     */
	@Override
	public int getCount()
	{
		// One extra row is counted while more pages exist or while the model is null. For example,
		// 20 loaded items with more pages give 21.
		return getModel() != null && !hasMore() ? super.getCount() : super.getCount() + 1;
	}

	private boolean hasMore()
	{
		Model model = (Model)getModel();
		return model instanceof PagedListLoader.PagedModel && model.hasMore()? true : false;
	}

	private boolean isLoading()
	{
		Model model = (Model)getModel();
		// A null model counts as loading, so the loading row shows before any model is set.
		return model == null || model.getState() == Model.ModelState.loading || model.getState() == Model.ModelState.needsReload;
	}
}
