/*
 * Chooses which guide cards to show for the selected event, depending on whether it has not
 * started, is running or has ended. Each of the three private lists asks GuideCardsProvider for
 * its cards, in a fixed display order, every time it is read. cards reads one of them, drops the
 * unbuilt ones and hands back a fresh mutable list.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.model.Event

object GuideCardsManager {

    /**
     * Rebuilt on each access; with no selected event the result is an empty list.
     */
    val cards: MutableList<GuideCard>
        get() {
            val activeEvent = Event.getSelectedEvent() ?: return mutableListOf()

            // Cards the provider could not build carry the id -1
            val cardList = when {
                // hasEnded is tested before hasStarted, so an ended event gets the after cards
                // whatever hasStarted returns.
                activeEvent.hasEnded() -> afterCards
                activeEvent.hasStarted() -> duringCards
                else -> beforeCards
            }.filterNot {
                it.id == -1
            }.toMutableList()

            return cardList
        }


    private val beforeCards: List<GuideCard>
        get() {
            return listOf(
                GuideCardsProvider.get(R.id.build_schedule_card),
                GuideCardsProvider.get(R.id.happening_now_card),
                GuideCardsProvider.get(R.id.up_next_card),
                GuideCardsProvider.get(R.id.recent_session_card),
                GuideCardsProvider.get(R.id.featured_speakers_card),
                GuideCardsProvider.get(R.id.featured_sessions_card),
                GuideCardsProvider.get(R.id.featured_sponsors_card)
            )
        }

    /**
     * Same as beforeCards with the event survey card inserted after the recent session card.
     */
    private val duringCards: List<GuideCard>
        get() {
            return listOf(
                GuideCardsProvider.get(R.id.build_schedule_card),
                GuideCardsProvider.get(R.id.happening_now_card),
                GuideCardsProvider.get(R.id.up_next_card),
                GuideCardsProvider.get(R.id.recent_session_card),
                GuideCardsProvider.get(R.id.event_survey_card),
                GuideCardsProvider.get(R.id.featured_speakers_card),
                GuideCardsProvider.get(R.id.featured_sessions_card),
                GuideCardsProvider.get(R.id.featured_sponsors_card)
            )
        }

    /**
     * Drops the build schedule card and adds the contacts and notes cards after the survey card.
     */
    private val afterCards: List<GuideCard>
        get() {
            return listOf(
                GuideCardsProvider.get(R.id.happening_now_card),
                GuideCardsProvider.get(R.id.up_next_card),
                GuideCardsProvider.get(R.id.recent_session_card),
                GuideCardsProvider.get(R.id.event_survey_card),
                GuideCardsProvider.get(R.id.contacts_card),
                GuideCardsProvider.get(R.id.notes_card),
                GuideCardsProvider.get(R.id.featured_speakers_card),
                GuideCardsProvider.get(R.id.featured_sessions_card),
                GuideCardsProvider.get(R.id.featured_sponsors_card)
            )
        }
}
