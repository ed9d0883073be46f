package com.pelnenix.bearing.client.eventguide.eventextras;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.pelnenix.bearing.client.util.db.CCContentObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delegates Observers to listen to specific changes to Uris. Any time an Observer registers itself,
 * it subscribes to changes on that specific Uri.
 */
public class UriChangeObserver implements CCContentObserver.ContentObserverWrapper {

    /**
     * An Observer of changes.
     */
    public interface ChangeObserver {

        /**
         * Called if the Uri that was observed had a change.
         * @param uri changed Uri.
         */
        void onChange(Uri uri);
    }

    private Context context;
    private ContentObserver contentObserver;
    private Map<Uri, List<ChangeObserver>> changeObservers;
    private CCContentObserver uriObserver;

    public UriChangeObserver(Context context){
        this.context = context;
        // A contentObserver to be used by this UriChangeObserver for listening to changes on its Uris.
        this.contentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if(changeObservers.containsKey(uri)) {
                    // Iterating a copy lets an observer add or remove itself during onChange.
                    List<ChangeObserver> observers = new ArrayList<>(changeObservers.get(uri));
                    for(int i = 0; i < observers.size(); i++){
                        observers.get(i).onChange(uri);
                    }
                }
            }
        };
        this.uriObserver = new CCContentObserver(this);
        changeObservers = new HashMap<>();
    }

    @Nullable
    @Override
    public ContentObserver getContentObserver() {
        // A contentObserver that we create above to listen to Uri changes.
        return contentObserver;
    }

    @Nullable
    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Add an observer for a specific uri.
     * @param uri to observer.
     * @param changeObserver to add to that uri.
     */
    public void addUriObserver(Uri uri, ChangeObserver changeObserver){
        List<ChangeObserver> observers;
        // Only the first observer for a Uri registers with the content observer. The same observer
        // added twice is called twice per change.
        if(!changeObservers.containsKey(uri)) {
            observers = new ArrayList<>();
            changeObservers.put(uri, observers);
            uriObserver.registerSelf(uri, false);
        } else{
            observers = changeObservers.get(uri);
        }
        observers.add(changeObserver);
    }

    /**
     * Remove an observer for a specific uri.
     * @param uri to stop observing.
     * @param changeObserver to remove from that uri.
     */
    public void removeUriObserver(Uri uri, ChangeObserver changeObserver){
        // An unknown Uri, or an observer that is not registered, is ignored.
        List<ChangeObserver> observers = changeObservers.get(uri);
        if(observers != null) {
            observers.remove(changeObserver);
            if(observers.isEmpty()) {
                changeObservers.remove(uri);
            }
        }
        // The content observer is unregistered only once no Uri has any observers left.
        if(changeObservers.isEmpty()){
            uriObserver.unregisterSelf();
        }
    }
}
