package com.pelnenix.bearing.client.account;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pelnenix.bearing.R;
import com.pelnenix.bearing.client.eventguide.controller.EventGuideController;
import com.pelnenix.bearing.client.eventguide.helper.ActiveEventHelper;
import com.pelnenix.bearing.client.global.helper.PreferencesHelper;
import com.pelnenix.bearing.client.util.ImageLoader;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;

/**
 * The profile wizard's login prompt, shown by the event guide the first time an event is opened (see
 * {@link AuthenticationHelper#shouldShowProfileWizardLoginPrompt}): the event's icon and name (arguments
 * "event_thumb_url" and "name"), "Log in" (the login screen, started for result with
 * {@link AuthenticationHelper#LOGIN_REQUEST_CODE}; the event guide dismisses the prompt on its result) and "Not now".
 * Once the prompt is gone, the player actions the event guide held back while it showed go out.
 */
@Instrumented
public class LoginPromptFragment extends DialogFragment implements TraceFieldInterface {

    public static final String TAG = "LoginPromptFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_prompt, container, false);
        Bundle args = getArguments();

        ImageLoader.loadImage((ImageView) view.findViewById(R.id.login_prompt_event_icon), args.getString("event_thumb_url"));
        ((TextView) view.findViewById(R.id.login_prompt_event_name)).setText(args.getString("name"));

        view.findViewById(R.id.login_prompt_login_button).setOnClickListener(v ->
                AuthenticationHelper.redirectActivityToLoginPage(getActivity(), false, true));
        view.findViewById(R.id.login_prompt_not_now_button).setOnClickListener(v -> {
            PreferencesHelper.setBooleanPreferenceForEvent(ActiveEventHelper.getActiveEvent(this).getOid(),
                    PreferencesHelper.DO_NOT_SHOW_LOGIN_PROMPT_PAGE, true);
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof EventGuideController && !activity.isChangingConfigurations()) {
            ((EventGuideController) activity).dispatchDeferredPlayerActions();
        }
    }
}
