/*
 * Stand-in for androidx.databinding.ObservableBoolean, part of the AndroidX data-binding runtime (not served).
 * Written from its callers: holds a boolean and notifies its callbacks when it changes.
 */
package androidx.databinding;

/**
 * Unlike the AndroidX class, this stub implements neither Parcelable nor Serializable.
 */
public class ObservableBoolean extends BaseObservable {

    private boolean mValue;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        mValue = value;
    }

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
