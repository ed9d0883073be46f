/*
 * Item-touch callback that enables swipe and drag only for holders implementing ISwipable that
 * report themselves swipable. For those holders it moves just their content view during drawing.
 * Every holder gets zero directions otherwise, and moves are always rejected, so rows never
 * reorder.
 */
package com.pelnenix.view.util;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension;

public class ItemTouchCallback extends ItemTouchHelperExtension.SimpleCallback  {

    public ItemTouchCallback(int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A holder that is not ISwipable, or that says it cannot swipe, gets 0, meaning no
        // direction is enabled.
        if (viewHolder instanceof ISwipable &&
                ((ISwipable)viewHolder).isSwipable()) {
            return super.getSwipeDirs(recyclerView, viewHolder);
        } else {
            return 0;
        }
    }

    @Override
    public int getDragDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof ISwipable &&
            ((ISwipable)viewHolder).isSwipable()) {
            return super.getDragDirs(recyclerView, viewHolder);
        } else {
            return 0;
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY,
                            int actionState, boolean isCurrentlyActive) {
        // Assumes each drawn holder implements ISwipable, since the cast is unchecked. Only the
        // content view is offset by dX/dY, so the rest of the row stays in place.
        getDefaultUIUtil().onDraw(c, recyclerView, ((ISwipable)viewHolder).getContentView(), dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // A swipe counts once the view has moved a fifth of its size along the swipe direction.
        return 0.2f;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false refuses every move, so drag never reorders items.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }
}
