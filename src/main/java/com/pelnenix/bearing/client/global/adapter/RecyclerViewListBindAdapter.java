package com.pelnenix.bearing.client.global.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link RecyclerViewDataBindAdapter} showing a list of binders one after the other. The view type of
 * a row is the index of its binder in the list.
 */
public class RecyclerViewListBindAdapter extends RecyclerViewDataBindAdapter {

    private final List<RecyclerViewDataBinder> binders = new ArrayList<>();

    /** The row count of each binder as last told to the RecyclerView, to notify a binder's change by range. */
    private final List<Integer> shownItemCounts = new ArrayList<>();

    /**
     * Appends the binders, in order, after those already shown.
     */
    public void addAllBinder(List<? extends RecyclerViewDataBinder> dataBinders) {
        binders.addAll(dataBinders);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        shownItemCounts.clear();
        int count = 0;
        for (RecyclerViewDataBinder binder : binders) {
            int binderCount = binder.getItemCount();
            shownItemCounts.add(binderCount);
            count += binderCount;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int remaining = position;
        for (int index = 0; index < binders.size(); index++) {
            remaining -= binders.get(index).getItemCount();
            if (remaining < 0) {
                return index;
            }
        }
        throw new IndexOutOfBoundsException("No binder shows position " + position);
    }

    @Override
    public RecyclerViewDataBinder getDataBinder(int viewType) {
        return binders.get(viewType);
    }

    @Override
    public int getBinderPosition(int position) {
        int binderPosition = position;
        for (RecyclerViewDataBinder binder : binders) {
            int binderCount = binder.getItemCount();
            if (binderPosition < binderCount) {
                return binderPosition;
            }
            binderPosition -= binderCount;
        }
        throw new IndexOutOfBoundsException("No binder shows position " + position);
    }

    /** @return the adapter position of the binder's row at {@code binderPosition} */
    public int getPosition(RecyclerViewDataBinder binder, int binderPosition) {
        int position = binderPosition;
        for (RecyclerViewDataBinder each : binders) {
            if (each == binder) {
                return position;
            }
            position += each.getItemCount();
        }
        throw new IllegalArgumentException("The binder is not in this adapter");
    }

    /**
     * Notifies the binder's rows as changed, and the rows it gained or lost since the RecyclerView last
     * counted them as inserted or removed at its end. A binder this adapter does not hold refreshes all.
     */
    @Override
    public void notifyBinderDataSetChanged(RecyclerViewDataBinder binder) {
        int index = binders.indexOf(binder);
        if (index < 0 || shownItemCounts.size() != binders.size()) {
            notifyDataSetChanged();
            return;
        }
        int start = 0;
        for (int i = 0; i < index; i++) {
            start += shownItemCounts.get(i);
        }
        int oldCount = shownItemCounts.get(index);
        int newCount = binder.getItemCount();
        shownItemCounts.set(index, newCount);

        int changed = Math.min(oldCount, newCount);
        if (changed > 0) {
            notifyItemRangeChanged(start, changed);
        }
        if (newCount > oldCount) {
            notifyItemRangeInserted(start + oldCount, newCount - oldCount);
        } else if (oldCount > newCount) {
            notifyItemRangeRemoved(start + newCount, oldCount - newCount);
        }
    }
}
