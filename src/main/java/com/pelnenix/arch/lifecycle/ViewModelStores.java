/*
 * Maps string keys to ViewModels for one host, and makes sure a ViewModel leaving the map, by
 * being replaced in put or by clear, gets onCleared so its callback is dropped and any observers
 * it holds are released.
 */
package com.pelnenix.arch.lifecycle;

import com.pelnenix.util.CCLogger;

import java.util.HashMap;

/**
 * Similiar to Android Jetpack ViewModelStores
 * This class is designed to hold and retrive ViewModel for its tied up Host(Activity/Fragment)
 *
 */

public class ViewModelStores {
    /**
     * A plain HashMap, so calls must come from one thread.
     */
    private final HashMap<String, ViewModel> mMap = new HashMap<>();

    final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = mMap.get(key);
        if (oldViewModel != null) {
            String viewModelSimpleName = oldViewModel.getClass().getSimpleName();
            CCLogger.warn(ViewModelStores.class, "put(key, ViewModel)", "there is an existing ViewModel "+ viewModelSimpleName + " in the ViewModelStore, make sure it didn't affect other areas where it expects to use the old ViewModel");
            oldViewModel.onCleared();
        }
        mMap.put(key, viewModel);
    }

    final ViewModel get(String key) {
        return mMap.get(key);
    }

    public final void clear() {
        for (ViewModel vm : mMap.values()) {
            vm.onCleared();
        }
        mMap.clear();
    }
}
