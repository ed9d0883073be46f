package com.pelnenix.view;

import android.view.ViewGroup;

import androidx.annotation.IntRange;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pelnenix.bearing.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * This class will call back with the section index and relative position, it is the
 *  subclasses responsibility to interpret them
 *
 * This is currently just an enhancement of the RecyclerView.Adapter implementation
 */
public abstract class SectionedRecyclerViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>{

	/**
	 * Positions are mapped from this list, while getItemCount() uses the abstract counts, so both
	 * must describe the same sections in the same order.
	 */
	private List<Section> sections = new ArrayList<>();

	public SectionedRecyclerViewAdapter(){}

	/**
	 * Returns the backing list itself, so changes made through it change the position mapping
	 * directly.
	 */
	public List<Section> getSections(){
		return sections;
	}

	/**
	 * A null title always gives false, even when a section's title is also null.
	 */
	public boolean sectionsContains(String sectionTitle) {
		for(Section section: sections){
			//do not use StringUtils.safeStringCompare here as we want to
			// return false if one or the other is null
			if(sectionTitle != null && sectionTitle.equals(section.getTitle())){
				return true;
			}
		}
		return false;
	}

	/*
	Public interface
	 */

	public final boolean isHeader(int position) {
		// Negative positions are never headers.
		if(position < 0){
			return false;
		}
		final int[] sectionIndexAndPosition = getSectionIndexAndRelativePosition(position);
		// A relative position of -1 marks a header; offset rows keep their non-negative raw
		// position, so they never count as headers.
		return sectionIndexAndPosition[1] == -1;
	}

	/**
	 *
	 * @param position
	 * @return an array with the computed section index (index 0), and the relative position (index 1)
	 * 	relative position is offset by the header
	 */
	private int[] getSectionIndexAndRelativePosition(final int position) {
		// Positions inside the offset come back with section index -1 and the unchanged position.
		if(position-getOffSet()<0){
			//offsetPosition...we don't know which section index this represents
			return new int[]{-1,position};
		}
		// Iteration holds the list's monitor; writers must lock the same list for this to keep out
		// concurrent changes.
		synchronized (sections) {
			int offsetPosition = position-getOffSet();
			int sectionIndex = 0;
			for (Section section : sections) {
				// A section of n items spans n+1 positions because its header comes first, hence
				// <= rather than <.
				if (offsetPosition <= section.getList().size()) {
					return new int[]{sectionIndex, offsetPosition - 1};
				} else {
					offsetPosition -= section.getList().size() + 1;
					sectionIndex++;
				}
			}
			// Past the last section, the index equals the section count and the remainder carries
			// no header adjustment.
			return new int[]{sectionIndex, offsetPosition};
		}
	}

	/**
	 * Override this if you want to define a different style of header
	 * @param position the adapter position of the header
	 * @return the view type of the header
	 */
	@IntRange(from = 0, to = Integer.MAX_VALUE)
	public int getHeaderViewType(int position) {
		// The layout resource id doubles as the header view type.
		return R.layout.list_header;
	}

	/**
	 * @param holder A RecyclerView.ViewHolder
	 * Bind data to the header view
	 */
	public abstract void onBindHeaderViewHolder(VH holder, int sectionIndex);

	/**
	 * @param holder A RecyclerView.ViewHolder
	 * Bind data to the offset view
	 */
	public void onBindOffsetViewHolder(VH holder){

	}

	/**
	 * @return The sectioned count of items represented by sections + headers and any offset you define
	 */
	@Override
	public final int getItemCount() {
		// Empty sections add neither items nor a header. Counts 2, 0 and 3 with an offset of 1
		// give 3 + 0 + 4 + 1 = 8.
		int count = 0;
		for(int index = 0; index<getSectionCount(); index++){
			int itemCount = getItemCount(index);
			if(itemCount>0) {
				count += itemCount + 1;
			}
		}
		return count + getOffSet();
	}

	/**
	 * @return the view type for this adapter position
	 */
	@Override
	public int getItemViewType(int position) {
		if(isHeader(position)) {
			return getHeaderViewType(position);
		}
		int[] result = getSectionIndexAndRelativePosition(position);
		// Subtracts one header per section up to this one, plus the offset. With sections of 2 and
		// 3, position 4 gives 4 - 2 - 0 = 2, the item's index across all sections.
		int offsetPosition = position - (result[0] + 1) - getOffSet();
		return getItemViewType(result[0], result[1], offsetPosition);
	}

	/**
	 * @return The view type for this item within its section
	 * Implementing classes should NOT call super when overriding this class
	 */
	@IntRange(from = 0, to = Integer.MAX_VALUE)
	public int getItemViewType(int sectionIndex, int relativePosition, int offsetPosition){
		// The default -1 is outside the declared range, so subclasses that show items must
		// override this.
		return -1;
	}

	/**
	 * Final so the section mapping always runs; subclasses bind through the three-argument
	 * overload.
	 */
	@Override
	@Deprecated
	public final void onBindViewHolder(VH holder, int position) {
		// Stays null unless the item uses grid or staggered layout params. Headers keep whatever
		// full-span setting they already have.
		final StaggeredGridLayoutManager.LayoutParams layoutParams;
		if(holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams){
			layoutParams = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if(holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
			layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
		} else {
			layoutParams = null;
		}
		// Position may remain unchanged between notifyDatasetChanged events, but the data at the position changed.
		final int[] sectionIndexAndPosition = getSectionIndexAndRelativePosition(position);
		// Offset rows are recognised only while getOffSet() is positive.
		if(sectionIndexAndPosition[0] == -1 && getOffSet() > 0){
			//inflate offset
			if(layoutParams != null) {
				//explicitly wrap if GridLayoutManager.setSpanSizeLookup is not defined
				layoutParams.setFullSpan(false);
			}
			onBindOffsetViewHolder(holder);
		} else if (sectionIndexAndPosition[1] == -1) {
			//inflate header
			onBindHeaderViewHolder(holder, sectionIndexAndPosition[0]);
		} else {
			if(layoutParams != null) {
				//explicitly wrap if GridLayoutManager.setSpanSizeLookup is not defined
				layoutParams.setFullSpan(false);
			}
			//And fit the item view in.
			onBindViewHolder(holder, sectionIndexAndPosition[0], sectionIndexAndPosition[1]);
		}
		if(layoutParams != null) {
			//have to reset layout params on the itemview for property to be a global change
			holder.itemView.setLayoutParams(layoutParams);
		}
	}

	@Override
	public final void onBindViewHolder(VH holder, int position, List<Object> payloads){
		// Payloads are not used; the base implementation hands over to the two-argument bind, so
		// every partial update rebinds fully.
		super.onBindViewHolder(holder, position, payloads);
	}

	/*
	Abstract/override interface for implementers of this class
	 */
	public int getOffSet(){
		// The number of leading positions shown before the first header.
		return 0;
	}

	/**
	 * @return The number of sections we will show, subclass implementer determines this value
	 * based on the data provided.
	 */
	public abstract int getSectionCount();

	/**
	 * @return The number of items the subclass implementer specifies per section,
	 * based on the data provided
	 */
	public abstract int getItemCount(int sectionIndex);

	/**
	 * @param holder A RecyclerView.ViewHolder
	 * @param relativePosition     The relative position of item list within its relative section
	 * This is the position that will ALWAYS start after the header
	 */
	public abstract void onBindViewHolder(VH holder, int sectionIndex, int relativePosition);

	/**
	 * Represents section data as defined by the implementer
	 */
	public static class Section<T> {
		String title;
		List<T> list;

		public Section(String title, List<T> list) {
			this.title = title;
			this.list = list;
		}

		public String getTitle() {
			return title;
		}

		public List<T> getList() {
			return list;
		}

	}
}
