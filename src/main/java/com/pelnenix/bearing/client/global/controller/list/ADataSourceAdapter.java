package com.pelnenix.bearing.client.global.controller.list;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.global.model.IAttachable;
import com.pelnenix.bearing.client.global.model.list.IModel;
import com.pelnenix.bearing.client.global.model.list.IModelDelegate;
import com.pelnenix.bearing.client.global.model.list.Model;

/**
 * The base of the list adapters whose rows are the items of a {@link Model}: one row per item, and the
 * list is refreshed whenever the model starts, finishes or cancels a load. Subclasses make the rows'
 * views in {@link #getView}.
 * <p>
 * While detached ({@link #onDetach()}) the adapter stops following its model; {@link #onAttach()}
 * follows it again and refreshes the list.
 */
public abstract class ADataSourceAdapter extends BaseAdapter implements IAttachable, IModelDelegate {

    private Model<?> model;

    /** @return the model whose items the list shows, or null before one is set */
    @Nullable
    public Model<?> getModel() {
        return model;
    }

    /**
     * Shows the items of {@code newModel} (none when null) and follows its loads.
     */
    public void setModel(@Nullable Model<?> newModel) {
        if (model != null && model != newModel) {
            model.removeDelegate(this);
        }
        model = newModel;
        if (model != null) {
            model.addDelegate(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return model == null ? 0 : model.getCount();
    }

    @Override
    public Object getItem(int position) {
        return model == null ? null : model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onAttach() {
        if (model != null) {
            model.addDelegate(this);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onDetach() {
        if (model != null) {
            model.removeDelegate(this);
        }
    }

    @Override
    public void modelDidStartLoad(IModel model) {
        notifyModelChanged();
    }

    @Override
    public void modelDidFinishLoad(IModel model) {
        notifyModelChanged();
    }

    @Override
    public void modelDidCancelLoad(IModel model) {
        notifyModelChanged();
    }

    /**
     * Refreshes the list on the main thread: models may report their loads from a loader's thread.
     */
    private void notifyModelChanged() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }
}
