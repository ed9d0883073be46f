/*
 * Opens one survey in the polling SDK for the selected event, after making sure the SDK runs. The
 * survey, related entity and context are fixed at construction; launchSurvey checks the survey,
 * asks SurveyPollingInitializer to start the SDK if needed, then opens the survey, warning in the
 * log on each failure.
 */
package com.pelnenix.pollingsdk.client;

import android.content.Context;

import androidx.annotation.Nullable;

import com.cvent.pollingsdk.PollingSDK;
import com.pelnenix.bearing.client.model.Event;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.util.CCLogger;

/**
 * Opens a survey (optionally about a session or other entity) in the polling SDK.
 */
public class SurveyHelper {

    private static final String TAG = SurveyHelper.class.getSimpleName();

    @Nullable
    private final Survey survey;
    @Nullable
    private final SyncObject relatedEntity;
    private final Context context;

    public SurveyHelper(@Nullable Survey survey, @Nullable SyncObject relatedEntity, Context context) {
        this.survey = survey;
        this.relatedEntity = relatedEntity;
        this.context = context;
    }

    /**
     * @return whether the survey was opened
     */
    public boolean launchSurvey() {
        // Without a survey or its SDK survey id there is nothing to open, so this returns false
        // before the SDK is touched.
        if (survey == null || survey.getCventSurveyId() == null) {
            CCLogger.warn(TAG, "launchSurvey", "no survey to open");
            return false;
        }
        // This starts the SDK only when it isn't running yet. With no respondent token for the
        // selected event, it logs and leaves the SDK unstarted.
        SurveyPollingInitializer.getInstance().initializePollingSDK(Event.getSelectedEventOid());
        boolean opened = PollingSDK.openSurvey(context, survey.getCventSurveyId());
        if (!opened) {
            // A null relatedEntity shows in the message as "the event".
            CCLogger.warn(TAG, "launchSurvey", "survey " + survey.getOid() + " about "
                    + (relatedEntity == null ? "the event" : relatedEntity.getOid()) + " could not be opened");
        }
        return opened;
    }
}
