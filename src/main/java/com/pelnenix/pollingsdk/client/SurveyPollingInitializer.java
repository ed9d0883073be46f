package com.pelnenix.pollingsdk.client;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.cvent.pollingsdk.PollingSDK;
import com.pelnenix.bearing.client.ApplicationDelegate;
import com.pelnenix.bearing.client.global.service.HostProviderManager;
import com.pelnenix.bearing.client.model.SurveyRespondentAccessToken;
import com.pelnenix.util.CCLogger;

/**
 * Starts and stops the polling SDK for an event with the event's survey respondent token, and opens a
 * survey that was waiting for the SDK once it runs.
 */
public final class SurveyPollingInitializer {

    private static final String TAG = SurveyPollingInitializer.class.getSimpleName();
    private static final SurveyPollingInitializer INSTANCE = new SurveyPollingInitializer();

    @Nullable
    private Intent surveyWaitingToOpen;

    private SurveyPollingInitializer() {
    }

    public static SurveyPollingInitializer getInstance() {
        return INSTANCE;
    }

    public void setSurveyWaitingToOpen(@Nullable Intent intent) {
        surveyWaitingToOpen = intent;
    }

    /**
     * Starts the SDK for the event unless it runs already.
     */
    public void initializePollingSDK(String eventOid) {
        if (!PollingSDK.initialized()) {
            forceInitializePollingSDK(eventOid);
        }
    }

    /**
     * (Re)starts the SDK for the event with its current respondent token.
     */
    public void forceInitializePollingSDK(String eventOid) {
        String token = SurveyRespondentAccessToken.getRespondentAccessTokenForEvent(eventOid);
        if (token == null) {
            CCLogger.warn(TAG, "forceInitializePollingSDK", "no respondent token for event " + eventOid);
            return;
        }
        Context context = ApplicationDelegate.getContext();
        PollingSDK.stop();
        PollingSDK.initialize(context, HostProviderManager.getProvider().substituteHost("<polling>"), eventOid, token);
        if (surveyWaitingToOpen != null && PollingSDK.initialized()) {
            Intent intent = surveyWaitingToOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            surveyWaitingToOpen = null;
            context.startActivity(intent);
        }
    }

    public void stopPollingSDK() {
        PollingSDK.stop();
    }
}
