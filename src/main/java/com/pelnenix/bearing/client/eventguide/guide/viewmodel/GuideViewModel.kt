/*
 * Loads the guide cards on the IO dispatcher into observable fields that a bound view reads. When
 * the "live_qa" feature is on, it then asks the server for the Live Q&A state of the session on
 * the happening-now card and appends an action to that card. `loading` is true only while the
 * cards are fetched. `cardChangedPositions` names the one index that was replaced so the view can
 * refresh that position. `checkLiveQA` looks its card up in `cards`, so it must run after `cards`
 * is set, and `loadCards` keeps that order.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.pelnenix.arch.lifecycle.ScopedViewModel
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationSettings
import com.pelnenix.bearing.client.eventguide.detail.liveqa.SessionLiveQAState
import com.pelnenix.bearing.client.eventguide.guide.view.BaseContent
import com.pelnenix.bearing.client.eventguide.guide.view.GuideCardsManager
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.net.httpclient.CompassHttpClient
import com.pelnenix.bearing.net.httpclient.JsonHttpResult
import com.pelnenix.util.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GuideViewModel : ScopedViewModel() {

    val loading = ObservableBoolean()
    val cards = ObservableField<MutableList<GuideCard>>()
    val cardChangedPositions = ObservableField<Set<Int>>()

    /**
     * Returns -1 both when no card has the id and when `cards` is still unset, so callers test for
     * an index above -1.
     */
    private fun getCardIndex(id: Int): Int = cards.get()?.indexOfFirst { it.id == id } ?: -1

    private fun getCardIndex(card: GuideCard): Int = getCardIndex(card.id)

    fun loadCards() {
        uiScope.launch {
            loading.set(true)
            withContext(Dispatchers.IO) {
                GuideCardsManager.cards
            }.also {
                cards.set(it)
            }
            // Loading is cleared before the Live Q&A request, so the indicator does not wait on
            // that network call.
            loading.set(false)
            if (ApplicationSettings.isFeatureEnabled("live_qa")) {
                checkLiveQA()
            }
        }
    }

    private fun updateCard(card: GuideCard) {
        val cardIndex = getCardIndex(card)
        // Does nothing if the card is no longer in the list.
        if (cardIndex > -1) {
            cards.get()?.set(cardIndex, card)
            // Publishes a one-element set, for example {2} when the card at index 2 was replaced.
            cardChangedPositions.set(setOf(cardIndex))
        }
    }

    // Adds a Live Q&A action to the "happening now" card when the session has Live Q&A enabled
    private suspend fun checkLiveQA() {
        val cardIndex = getCardIndex(R.id.happening_now_card)
        if (cardIndex > -1) {
            val card = cards.get()?.get(cardIndex)
            // Only the card's first content is checked for a session.
            val contentAction = card?.contents?.get(0)
            // All three checks must pass, or the card stays unchanged: a `BaseContent`, the
            // schedule base layout, and a `ScheduleViewModel` under key 24.
            if (card != null && contentAction is BaseContent &&
                contentAction.layoutId == R.layout.guide_card_schedule_base &&
                contentAction.data[24] is ScheduleViewModel
            ) {
                val session = (contentAction.data[24] as ScheduleViewModel).session
                if (session != null) {
                    val uriBuilder = CompassUriBuilder(CompassUriBuilder.UrlType.V3_LIVE_QA_STATE)
                        .appendPath(session.oid)
                    // `waitForResponse` blocks until the reply arrives, so it runs on the IO
                    // dispatcher rather than on the UI scope.
                    val result = withContext(Dispatchers.IO) {
                        CompassHttpClient.getInstance().get(
                            uriBuilder.toString(),
                            null,
                            null
                        ).waitForResponse()
                    }
                    // Any status other than 200, or a result that is not JSON, leaves the card as
                    // it is.
                    if (result.statusCode == 200 && result is JsonHttpResult) {
                        // A null JSON body is replaced by an empty object before the state is
                        // parsed.
                        val state = SessionLiveQAState(result.json ?: JSONObject())
                        if (state.isEnabled()) {
                            card.addContent(
                                BaseContent(
                                    R.layout.guide_card_schedule_action,
                                    24,
                                    LiveQAActionViewModel(state, session)
                                )
                            )
                            // `card` is the same object held in the list, so this stores it back
                            // at its index and signals the change.
                            updateCard(card)
                        }
                    }
                }
            }
        }
    }
}
