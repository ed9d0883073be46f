/*
 * Passes the surveys straight to TextRowDataBinder as rows and keeps the related record, so each
 * tap launches the tapped survey with that record and the tapped row's context.
 */
package com.pelnenix.bearing.client.eventguide.detail.adapter;

import android.view.View;

import com.pelnenix.bearing.client.global.adapter.RecyclerViewDataBindAdapter;
import com.pelnenix.bearing.client.model.Survey;
import com.pelnenix.bearing.client.model.SyncObject;
import com.pelnenix.pollingsdk.client.SurveyHelper;

import java.util.List;

/**
 * The surveys or live polls about a record; one opens in the polling SDK, about the record.
 */
public class SurveyPollDataBinder extends TextRowDataBinder<Survey> {

    /**
     * The same record goes with every survey launched from these rows.
     */
    private final SyncObject relatedEntity;

    public SurveyPollDataBinder(RecyclerViewDataBindAdapter adapter, List<Survey> surveys, SyncObject relatedEntity) {
        super(adapter, surveys);
        this.relatedEntity = relatedEntity;
    }

    @Override
    protected String getLabel(int position, Survey survey) {
        // Rows have no label.
        return null;
    }

    @Override
    protected String getText(Survey survey) {
        return survey.getName();
    }

    @Override
    protected void onClick(View view, Survey survey) {
        new SurveyHelper(survey, relatedEntity, view.getContext()).launchSurvey();
    }
}
