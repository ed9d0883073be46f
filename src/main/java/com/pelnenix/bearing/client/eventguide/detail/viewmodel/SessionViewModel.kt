/*
 * Holds the data for each section of a session detail screen in a ViewModel, so it outlives the
 * view that owns it. Each field is public, mutable and nullable, and there is no logic here.
 */
package com.pelnenix.bearing.client.eventguide.detail.viewmodel

import androidx.lifecycle.ViewModel
import com.pelnenix.bearing.client.model.DetailPhotosModel
import com.pelnenix.bearing.client.model.ExpandableText
import com.pelnenix.bearing.client.model.Presenter
import com.pelnenix.bearing.client.model.SessionDetailMainSection
import com.pelnenix.bearing.client.model.SessionRow
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.Tag

class SessionViewModel : ViewModel() {
    /**
     * Each field stays null until a caller sets it, so readers must handle a section that has not
     * been loaded.
     */
    var descriptionData: ExpandableText? = null
    var relatedMainData: SessionDetailMainSection? = null
    var relatedSessions: List<SessionRow>? = null
    var relatedSubsessions: List<SessionRow>? = null
    var relatedSurveys: List<Survey>? = null
    var relatedPolls: List<Survey>? = null
    var relatedPresenters: List<Presenter>? = null
    var relatedTags: List<Tag>? = null
    var relatedPhotos: DetailPhotosModel? = null
}
