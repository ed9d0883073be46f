/*
 * Shows a titleless dialog, built with data binding, for an event that requires login. newInstance
 * packs the event into the fragment's arguments, and onCreateView reads it back to bind a
 * SecureLoginPromptViewModel to the inflated layout. The cancel button's listener is a separate
 * object that is handed this fragment.
 */
package com.pelnenix.bearing.client.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pelnenix.bearing.client.model.LightWeightEvent;
import com.pelnenix.bearing.databinding.SecureLoginPromptBinding;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * The login prompt of an event that requires login: the event's icon and name (argument "lightWeightEvent"),
 * "Log in" ({@link SecureLoginPromptViewModel#login}, the event's login page) and "Cancel" (dismisses the prompt).
 */
@Instrumented
public class SecureLoginPromptFragment extends DialogFragment implements TraceFieldInterface {

    public static final String TAG = "SecureLoginPromptFragment";

    /**
     * Arguments survive re-creation of the fragment, unlike constructor fields, so the event
     * travels in the bundle. It must use the same key that onCreateView reads, or the event there
     * comes back null.
     */
    public static SecureLoginPromptFragment newInstance(@NonNull LightWeightEvent lightWeightEvent) {
        SecureLoginPromptFragment fragment = new SecureLoginPromptFragment();
        Bundle args = new Bundle();
        args.putParcelable("lightWeightEvent", lightWeightEvent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme while STYLE_NO_TITLE drops the title bar;
        // the style has to be set here, before the dialog is created.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SecureLoginPromptBinding binding = SecureLoginPromptBinding.inflate(inflater, container, false);
        // Only instances made through newInstance carry these arguments; for any other instance
        // getArguments() is null and this line throws.
        LightWeightEvent lightWeightEvent = getArguments().getParcelable("lightWeightEvent");
        binding.setSecureViewModel(new SecureLoginPromptViewModel(lightWeightEvent));
        binding.secureLoginPromptCancelButton.setOnClickListener(new SecureLoginPromptFragmentOnCreateViewClosure(this));
        return binding.getRoot();
    }
}
