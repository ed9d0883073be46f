package com.pelnenix.view;

/**
 * An adapter that decides itself when its list counts as empty, e.g. when it shows an offset row (a pending count, a
 * banner) but no items. {@link EmptyRecyclerView} asks it before it falls back to the adapter's item count.
 */
public interface IShouldShowEmptyView {

    /** @return whether the list's "empty" view should show */
    boolean shouldShowEmpty();
}
