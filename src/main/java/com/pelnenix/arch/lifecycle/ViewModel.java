package com.pelnenix.arch.lifecycle;

import androidx.annotation.Nullable;

/**
 * Similiar to Android Jetpack ViewModel
 * it is used to store data for respective LifecycleObserver
 * it can be used by {@link ViewModelHolderFragment} to keep the data for configuration changes as well
 *
 * You should not hold a reference of the object host it(Fragment/Activity) in the implementation.
 * Hold references to another ViewModel when you need to use data form it.
 *
 * @param <D> ViewModel will keep a reference of Data type D for quick access. It can can notify the callback when data was updated
 * for example set the data from DB fetch when reloaded it is not locally compared, just send it to the callback as it is.
 */

public class ViewModel<D> {
    protected D data;
    protected ViewModelCallbacks<D> callback;

    /**
     * The callback gets the previous and the new value before the field is replaced, so this.data
     * still holds the old value during onLoadFinished. There is no equality check, so delivering
     * the same value again still calls back.
     */
    protected void deliverResult(D data) {
        if(callback != null) {
            callback.onLoadFinished(this.data, data);
        }
        this.data = data;
    }

    public ViewModel() {}

    public void setCallback(ViewModelCallbacks<D> callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    /**
     * The base class only drops the callback. Subclasses that extend this must call super.
     */
    public void onCleared() {
        this.clearCallback();
    }

    public interface ViewModelCallbacks<D> {
        void onLoadFinished(@Nullable D oldData, @Nullable D newData);
    }
}
