/*
 * Keeps ViewModel instances alive across configuration changes by storing them in a headless
 * fragment that is retained and found by a fixed tag in a FragmentManager. The static getViewModel
 * finds or adds that fragment, then asks it for an instance of the requested class. That instance
 * is looked up by the class's canonical name in a ViewModelStores map and created by reflection on
 * first use. When the fragment is finally destroyed, every stored ViewModel gets onCleared.
 */
package com.pelnenix.arch.lifecycle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pelnenix.util.CCLogger;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * Similiar to Android Retainfragment pattern, it helps to store ViewModel across the configuration changes.
 */

@Instrumented
public final class ViewModelHolderFragment extends Fragment implements TraceFieldInterface {
    private static final String FRAGMENT_TAG = ViewModelHolderFragment.class.getCanonicalName();

    private ViewModelStores mViewModelStores;

    public ViewModelHolderFragment() {
        mViewModelStores = new ViewModelStores();
        // Retaining the instance keeps this fragment, and with it mViewModelStores, across
        // configuration changes, so onDestroy runs only when the host really goes away.
        setRetainInstance(true);
    }

    public static <T extends ViewModel> T getViewModel( @NonNull FragmentManager fm, @NonNull Class<T> clazz) {
        ViewModelHolderFragment fragment = (ViewModelHolderFragment)fm.findFragmentByTag(FRAGMENT_TAG);

        if(fragment == null) {
            fragment = new ViewModelHolderFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Runs the add at once so the fragment is attached and a later findFragmentByTag on
            // this manager finds it instead of adding a second holder.
            fm.executePendingTransactions();
        }

        return fragment.get(clazz);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // clean up the ViewModel when the fragment is destroyed
        mViewModelStores.clear();
    }

    /**
     * Returns the stored ViewModel of the given class, creating and storing a new one if needed.
     * Not thread safe.
     */
    private  <T extends ViewModel> T get(@NonNull Class<T> clazz) {
        String key = clazz.getCanonicalName();
        if(key == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        ViewModel vm = mViewModelStores.get(key);
        if (clazz.isInstance(vm)) {
            return (T) vm;
        } else {
            if (vm != null) {
                CCLogger.warn(FRAGMENT_TAG, "attempt to retrive different viewModel class from the same key");
            }
        }


        try {
            // The class needs an accessible no-argument constructor; otherwise the reflective
            // error is rethrown unchecked.
            vm = clazz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("Cannot create an instance of " + clazz, e);
        }

        mViewModelStores.put(key, vm);

        return (T)vm;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
