package com.loopeer.itemtouchhelperextension;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Stands in for loopeer's ItemTouchHelperExtension (no registry here serves it): the swipe and drag of androidx's
 * {@link ItemTouchHelper}, whose callback ({@link SimpleCallback}) gives the directions, the threshold and the
 * drawing of the swiped view as the extension's does.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

    public ItemTouchHelperExtension(Callback callback) {
        super(callback);
    }

    public abstract static class SimpleCallback extends ItemTouchHelper.SimpleCallback {
        public SimpleCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }
    }
}
