/*
 * Stand-in for androidx.databinding.ObservableField, part of the AndroidX data-binding runtime (not served).
 * Written from its callers: holds one value and notifies its callbacks when a different value is set.
 */
package androidx.databinding;

/**
 * Unlike the AndroidX class, this stub does not implement Serializable.
 */
public class ObservableField<T> extends BaseObservable {

    private T mValue;

    public ObservableField() {
    }

    public ObservableField(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
