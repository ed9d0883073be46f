/*
 * Tracks a data source's load state and tells weakly held delegates when a load starts, finishes
 * or is cancelled. Subclasses supply items through getCount and getItem, start loading in
 * loadWithMore, and report progress through the did* methods, which set the state and then call
 * each live delegate. The state can be saved to a Parcel as its name and read back.
 */
package com.pelnenix.bearing.client.global.model.list;

import android.os.Parcel;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelnenix.util.MemoryChecker;

import java.lang.ref.WeakReference;
import java.util.Vector;

public abstract class Model<T> implements IModel
{
    static private final String TAG = Model.class.getSimpleName();

    // Model states
    public enum ModelState
    {
        empty,
        needsReload,
        loading,
        loaded,
        error,
    }

    /**
     * Delegates are held weakly so the model does not keep them alive; entries whose delegate was
     * collected stay in the vector and are skipped when notifying.
     */
    private final Vector<WeakReference<IModelDelegate>> delegateRefs;

    private ModelState _state;

    protected Model()
    {
        this.delegateRefs = new Vector<>();
        // A new model starts in needsReload, not empty, so callers treat it as needing a first
        // load.
        this._state = ModelState.needsReload;
    }

    public ModelState getState()
    {
        return _state;
    }

    protected void setState(ModelState newState)
    {
        this._state = newState;
    }

    /**
     * Each did* method updates the state before any callback, so a delegate that reads getState or
     * isLoading inside its callback sees the new value.
     */
    public void didStartLoad()
    {
        _state = ModelState.loading;
        for (WeakReference<IModelDelegate> ref : delegateRefs)
        {
            IModelDelegate delegate = ref.get();
            if (delegate != null)
            {
                delegate.modelDidStartLoad(this);
            }
        }
    }

    public void didFinishLoad()
    {
        _state = ModelState.loaded;
        for (WeakReference<IModelDelegate> ref : delegateRefs)
        {
            IModelDelegate delegate = ref.get();
            if (delegate != null)
            {
                delegate.modelDidFinishLoad(this);
            }
        }
    }

    public void didCancelLoad()
    {
        _state = ModelState.needsReload;
        for (WeakReference<IModelDelegate> ref : delegateRefs)
        {
            IModelDelegate delegate = ref.get();
            if (delegate != null)
            {
                delegate.modelDidCancelLoad(this);
            }
        }
    }

    @NonNull
    protected Vector<WeakReference<IModelDelegate>> getDelegates()
    {
        return delegateRefs;
    }

    public void addDelegate(IModelDelegate delegate)
    {
        if (null == delegate)
        {
            return;
        }
        // Null is ignored, and a delegate that is already registered is not added a second time.
        if (!isDelegate(delegate))
        {
            getDelegates().add(new WeakReference<>(delegate));
        }

    }

    protected boolean isDelegate(IModelDelegate delegate)
    {
        for (WeakReference<IModelDelegate> delegateRef : getDelegates())
        {
            IModelDelegate currentDelegate = delegateRef.get();

            // Matches by reference identity, not equals, so two distinct but equal delegates are
            // both kept.
            if (null != delegate && currentDelegate == delegate)
            {
                return true;
            }
        }
        return false;
    }

    public void removeDelegate(IModelDelegate delegate)
    {
        for (WeakReference<IModelDelegate> delegateRef : getDelegates())
        {
            // The loop breaks right after the removal so the iterator is not advanced over the
            // changed vector, which would throw ConcurrentModificationException; only the first
            // match goes, and passing null removes the first entry whose delegate was collected.
            if (delegateRef.get() == delegate)
            {
                getDelegates().remove(delegateRef);
                break;
            }
        }
    }

    public void cancel()
    {
        // Acts only during a load; in any other state nothing changes and no delegate is called.
        if (ModelState.loading == this.getState())
        {
            this.didCancelLoad();
        }
    }

    /**
     * Returns true if the model is currently executing work to update the state
     */
    public boolean isLoading()
    {
        return (this._state == ModelState.loading);
    }

    /* Parcelable Support */

    protected void restoreState(String stateName)
    {
        // A null or unrecognized name leaves the current state unchanged.
        if ("error".equals(stateName))
        {
            setState(ModelState.error);
        }
        else if ("loaded".equals(stateName))
        {
            setState(ModelState.loaded);
        }
        else if ("empty".equals(stateName))
        {
            setState(ModelState.empty);
        }
        else if ("loading".equals(stateName))
        {
            setState(ModelState.loading);
        }
        else if ("needsReload".equals(stateName))
        {
            setState(ModelState.needsReload);
        }
    }

    protected void readFromParcel(Parcel parcel)
    {
        // Reads the one string that writeToParcel wrote, so reads and writes must stay in the same
        // order.
        String stateName = parcel.readString();
        restoreState(stateName);
    }

    @SuppressWarnings("UnusedParameters")
    public void writeToParcel(Parcel parcel, int flags)
    {
        try
        {
            String stateName = stateToString();
            // If the memory check fails, no state string is written and only a warning is logged.
            MemoryChecker.canAllocateString(stateName);
            parcel.writeString(stateName);
        }
        catch (MemoryChecker.MemoryCheckError memoryCheckError)
        {
            Log.w(TAG, "writeToParcel: " + memoryCheckError.getMessage());
        }
    }

    /**
     * Converts the current model state to string format so that it can later be
     * re-constructed in {@link #restoreState(String)} }
     */
    protected String stateToString()
    {
        String name;
        switch (getState())
        {
            case loaded:
                name = "loaded";
                break;
            case error:
                name = "error";
                break;
            case empty:
                name = "empty";
                break;
            case loading:
                name = "loading";
                break;
            // needsReload is handled by default, so for example loaded becomes "loaded", which
            // restoreState turns back into loaded.
            default:
                name = "needsReload";
                break;
        }
        return name;
    }


    /**
     * hasMore below returns true unless a subclass overrides it.
     */
    abstract public int getCount();
    abstract public Object getItem(int position);
    abstract public void loadWithMore(boolean fromCache);

    // Returns true if we haven't loaded all the data for this model
    public boolean hasMore() { return true; }
}
