package com.pelnenix.bearing.client.global.controller.list;

import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * A model list adapter that counts as pending, not empty, until its model has loaded: while no model is
 * set or the model is still to load, {@link #isEmpty()} is false, so the list's empty view does not show
 * "nothing here" before the items arrive.
 */
public abstract class AListWithPendingViewAdapter extends ADataSourceAdapter {

    @Override
    public boolean isEmpty() {
        return !isPending() && super.isEmpty();
    }

    private boolean isPending() {
        Model<?> model = getModel();
        if (model == null) {
            return true;
        }
        Model.ModelState state = model.getState();
        return state == Model.ModelState.loading || state == Model.ModelState.needsReload;
    }
}
