/*
 * Moves the active Event between saved state, launch intents, bundles and any activity or context
 * that implements IActiveEventContext, all under the single key com.pelnenix.activeEvent.
 * initActiveEvent restores it when a screen starts and saveActiveEvent stores it again. The
 * getActiveEvent overloads read it back and fall back to Event.getSelectedEvent() when none is
 * set.
 */
package com.pelnenix.bearing.client.eventguide.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelnenix.bearing.client.model.Event;

@Deprecated
public abstract class ActiveEventHelper {

    @Deprecated
    public interface IActiveEventContext {

        void setActiveEvent(Event activeEvent);
        Event getActiveEvent();
    }

    /**
     * Restores the active event from the saved state, or else from the intent.
     *
     * @return whether an active event was found
     */
    public static boolean initActiveEvent(@Nullable Bundle savedInstanceState, @NonNull Intent intent, @NonNull IActiveEventContext ieaContext) {
        Event requestedActiveEvent = null;


        // Saved state wins: once it exists the intent is not consulted, even if the bundle lacks
        // the key.
        if (savedInstanceState != null) {
            requestedActiveEvent = savedInstanceState.getParcelable("com.pelnenix.activeEvent");
        } else {
            if (intent.hasExtra("com.pelnenix.activeEvent")) {
                requestedActiveEvent = intent.getParcelableExtra("com.pelnenix.activeEvent");
            }
        }

        // Called even when nothing was found, so any previous active event is replaced with null.
        ieaContext.setActiveEvent(requestedActiveEvent);
        return requestedActiveEvent != null;
    }

    public static void saveActiveEvent(Bundle savedInstanceState, @NonNull IActiveEventContext ieaContext) {
        savedInstanceState.putParcelable("com.pelnenix.activeEvent", ieaContext.getActiveEvent());
        Event sanityCheck = ieaContext.getActiveEvent();
    }

    @Nullable
    public static Event getActiveEvent(@NonNull Fragment fragment) {
        Event result = null;
        if (fragment.getActivity() instanceof IActiveEventContext) {
            result = ((IActiveEventContext) fragment.getActivity()).getActiveEvent();
        }

        // A fragment whose activity is not an IActiveEventContext, or holds no event, gets the
        // globally selected event instead.
        if (result == null) {
            result = Event.getSelectedEvent();
        }

        return result;
    }

    @Nullable
    public static Event getActiveEvent(@Nullable Context context) {
        Event result = null;
        if (context instanceof IActiveEventContext) {
            result = ((IActiveEventContext) context).getActiveEvent();
        }

        if (result == null) {
            result = Event.getSelectedEvent();
        }

        return result;
    }

    @NonNull
    public static Bundle bundleActiveEvent(@NonNull Context context, @Nullable Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Other contexts leave the bundle untouched, so the same bundle, or a new empty one, comes
        // back.
        if (context instanceof IActiveEventContext) {
            bundle.putParcelable("com.pelnenix.activeEvent", ((IActiveEventContext)context).getActiveEvent());
        }
        return bundle;
    }

}
