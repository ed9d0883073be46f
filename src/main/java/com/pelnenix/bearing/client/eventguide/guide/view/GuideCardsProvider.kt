/*
 * Builds the cards for the event guide screen from the local database, content providers and app
 * settings. get(cardId) picks a branch for each card id and runs one of the query helpers below,
 * such as those for contacts, notes, schedules, sponsors or speakers. If nothing qualifies, it
 * returns a default GuideCard; otherwise it fills a GuideCard with a header, an optional footer
 * action and one or more content blocks. The schedule-based cards share the list and user filters
 * from getMyScheduleCriteriaHelperBuilder, and they compare stored datetimes with the current time
 * formatted in the selected event's time zone. The object keeps no state, so each call reflects
 * the data at the moment it runs.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.text.TextUtils
import androidx.annotation.StringRes
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.ApplicationDelegate
import com.pelnenix.bearing.client.account.AuthenticationHelper
import com.pelnenix.bearing.client.eventguide.guide.util.FeaturedSpeakerHelper
import com.pelnenix.bearing.client.eventguide.guide.util.ItemsRandomizer
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ContactViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.GuideCard
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.MapActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.NoteViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PersonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.PollActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ScheduleViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SimpleTextButtonViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SponsorViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.SurveyActionViewModel
import com.pelnenix.bearing.client.eventguide.guide.viewmodel.ViewAllContactsViewModel
import com.pelnenix.bearing.client.eventguide.mynotes.model.MyNote
import com.pelnenix.bearing.client.eventguide.schedule.ScheduleCriteriaHelper
import com.pelnenix.bearing.client.eventguide.sponsors.content.SponsorsContentProvider
import com.pelnenix.bearing.client.global.service.CompassUriBuilder
import com.pelnenix.bearing.client.model.CompassItem
import com.pelnenix.bearing.client.model.Contact
import com.pelnenix.bearing.client.model.Event
import com.pelnenix.bearing.client.model.GroupRestriction
import com.pelnenix.bearing.client.model.LaunchItem
import com.pelnenix.bearing.client.model.ScheduleItemInvitee
import com.pelnenix.bearing.client.model.SettingsHelper
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.Tag
import com.pelnenix.bearing.client.model.User
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.socialsharing.handlers.SocialSharingHandler
import com.pelnenix.bearing.client.util.db.EventContentProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A stateless singleton whose functions each run fresh queries, so repeated calls can return
 * different cards as the schedule, the clock or the login state change.
 */
object GuideCardsProvider {

    /**
     * Wraps each accepted contact in a ContactViewModel, newest updated first; an empty result
     * makes get() skip the contacts card.
     */
    fun getContacts(): List<PersonViewModel> {
        val contacts = mutableListOf<PersonViewModel>()

        // The status value is inserted inside single quotes as its string form, giving a clause
        // like status == '<value>' instead of a bound argument.
        val where = String.format("%s == '%s'", "status", Contact.Status.accepted)
        // julianday turns the stored updated_at text into a day number, so ordering follows real
        // time rather than text order, with the most recently updated first.
        val order = String.format("julianday(%s) DESC", "updated_at")

        Contact.findByCriteria(Contact::class.java, where, order).forEach {
            contacts.add(ContactViewModel(it))
        }

        return contacts
    }

    /**
     * Unknown ids and every branch that finds nothing return this default GuideCard() unchanged,
     * so callers get a card object in every case; early returns below rely on that.
     */
    fun get(cardId: Int): GuideCard {
        var card = GuideCard()

        when (cardId) {
            R.id.contacts_card -> {
                val contacts = getContacts()

                if (contacts.isNotEmpty()) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_contacts_header),
                            footer = getString(R.string.card_contacts_footer),
                            footerAction = OpenContactsAction
                    )

                    // With 20 contacts, the list holds the first 15 plus one
                    // ViewAllContactsViewModel, so 16 entries in all; with exactly 15 or fewer,
                    // all are shown and no "view all" entry is added.
                    val maxItems = 15
                    val contactsLimited = if (contacts.count() > maxItems) {
                        contacts.take(maxItems).toMutableList().apply {
                            // This compiles only because ViewAllContactsViewModel is usable as a
                            // PersonViewModel, so the horizontal list can render it beside real
                            // contacts.
                            add(ViewAllContactsViewModel())
                        }
                    } else {
                        contacts
                    }

                    card.addContent(HorizontalListContent<PersonViewModel>(
                            R.layout.guide_card_contact_vertical, 24, contactsLimited
                    ))
                    // The export button sits below the list and is added only when at least one
                    // contact exists, because the whole branch is guarded by isNotEmpty.
                    card.addContent(BaseContent(
                            R.layout.guide_card_simple_text_button_content, 24,
                            SimpleTextButtonViewModel(
                                    actionText = getString(R.string.card_contacts_export_button),
                                    action = ExportContactsAction
                            )
                    ))
                }
            }

            R.id.notes_card -> {
                val notes = getNotes()

                if (notes.isNotEmpty()) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_notes_header),
                            footer = getString(R.string.card_notes_footer),
                            footerAction = OpenNotesAction
                    )

                    // Only the first three notes, the most recently updated, appear on the card,
                    // while the share button below receives the full list.
                    val maxItems = 3
                    card.addContent(VerticalListContent<NoteViewModel>(
                            R.layout.guide_card_schedule_base, 24,
                            notes.take(maxItems),
                            truncateText = true
                    ))
                    card.addContent(BaseContent(
                            R.layout.guide_card_simple_text_button_content, 24,
                            SimpleTextButtonViewModel(
                                    actionText = getString(R.string.card_notes_export_button),
                                    action = ShareNotesAction(notes)
                            )
                    ))
                }
            }

            R.id.event_survey_card -> {
                val surveyHubUrl = SettingsHelper.settingValueForName("surveyHubUrl")

                // No card is built unless a survey hub URL is configured; a null or empty setting
                // returns the default card.
                if (surveyHubUrl.isNullOrEmpty()) return card

                // Login is required by default: if the setting is absent the value is true, and
                // only when it exists does settingEnabledForKey decide.
                val surveyHubLoginRequiredSave = SettingsHelper.settingValueForName("surveyHubLoginRequired") == null ||
                        SettingsHelper.settingEnabledForKey("surveyHubLoginRequired")

                card = GuideCard(
                        id = cardId,
                        header = getString(R.string.card_survey_hub_header)
                )

                card.addContent(BaseContent(
                        R.layout.guide_card_simple_text_button_content, 24,
                        SimpleTextButtonViewModel(
                                text = getString(R.string.card_survey_hub_text),
                                actionText = getString(R.string.card_survey_hub_button),
                                action = OpenSurveyHubAction(surveyHubLoginRequiredSave, surveyHubUrl)
                        )
                ))
            }

            R.id.build_schedule_card -> {
                val event = Event.getSelectedEvent()

                // The build-schedule prompt appears only when an event is selected, My Schedule is
                // enabled, the schedule is not hidden and the user has nothing on My Schedule yet.
                // Short-circuiting means the database check in hasItemOnMySchedule runs only after
                // the cheaper checks pass.
                if (event == null ||
                        !event.isMyScheduleEnabled ||
                        event.featureEnabled(Event.Feature.HIDE_EVENT_SCHEDULE) ||
                        hasItemOnMySchedule()) {
                    return card
                }

                // The action is the same whether or not the user is logged in; only the body and
                // button text change below.
                val buttonVm = SimpleTextButtonViewModel(
                        action = OpenScheduleAfterLoginAction
                )
                if (AuthenticationHelper.isAuthenticated()) {
                    buttonVm.text = getString(R.string.card_build_schedule_logged_in_body)
                    buttonVm.actionText = getString(R.string.card_build_schedule_logged_in_button)
                } else {
                    buttonVm.text = getString(R.string.card_build_schedule_not_logged_in_body)
                    buttonVm.actionText = getString(R.string.card_build_schedule_not_logged_in_button)
                }

                card = GuideCard(
                        id = cardId,
                        header = getString(R.string.card_build_schedule_header)
                )

                card.addContent(BaseContent(
                        R.layout.guide_card_simple_text_button_content, 24,
                        buttonVm
                ))
            }

            R.id.happening_now_card -> {
                val schedules = getHappeningNowSchedules()

                // An empty result keeps the default card, so nothing is happening now.
                if (schedules.size < 1) return card

                // One running session gets a detailed card with its poll actions; two or more
                // running at once get a single text line that points to My Schedule.
                if (schedules.size == 1) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_happening_now_header)
                    )

                    card.addContent(BaseContent(
                            R.layout.guide_card_schedule_base, 24,
                            schedules[0]
                    ))
                    card.addContent(VerticalListContent<ScheduleActionViewModel>(
                            R.layout.guide_card_schedule_action, 24,
                            getSurveyActions(schedules[0], Survey.SurveyType.POLLING),
                            dividerVisible = false
                    ))
                } else {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_happening_now_header),
                            footer = getString(R.string.card_happening_now_footer),
                            footerAction = OpenMyScheduleAction
                    )

                    card.addContent(BaseContent(
                            R.layout.guide_card_simple_text_action_content, 24,
                            SimpleTextActionViewModel(
                                    getString(R.string.card_happening_now_concurrent_text),
                                    OpenMyScheduleAction
                            )
                    ))
                }
            }

            R.id.up_next_card -> {
                val schedules = getUpNextSchedules()

                if (schedules.size < 1) return card

                // Rows come in the criteria helper's sort order. If the first two share a start
                // time, for example both at 10:00, the card shows the concurrent text; with 10:00
                // and 11:00 it shows the 10:00 session alone.
                if (schedules.size > 1 && schedules[0].startTime == schedules[1].startTime) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_up_next_header),
                            footer = getString(R.string.card_up_next_footer),
                            footerAction = OpenMyScheduleAction
                    )

                    card?.addContent(BaseContent(
                            R.layout.guide_card_simple_text_action_content,
                            24,
                            SimpleTextActionViewModel(
                                    getString(R.string.card_up_next_concurrent_text),
                                    OpenMyScheduleAction
                            )
                    ))
                } else {
                    val upNext = schedules[0]
                    // The map action is added only when the session has a non-empty locationOid,
                    // so sessions without a location show just the schedule row.
                    val session = upNext?.session

                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_up_next_header)
                    )

                    card.addContent(BaseContent(
                            R.layout.guide_card_schedule_base, 24,
                            upNext
                    ))

                    if (session != null && !TextUtils.isEmpty(session.locationOid)) {
                        card.addContent(BaseContent(
                                R.layout.guide_card_schedule_action, 24,
                                MapActionViewModel(session)
                        ))
                    }
                }
            }

            R.id.featured_sessions_card -> {
                val schedules = getFeaturedSessions()

                if (schedules.isNotEmpty()) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_featured_sessions_header),
                            footer = getString(R.string.card_featured_sessions_footer),
                            footerAction = OpenScheduleAction
                    )

                    val maxItems = 3
                    // If the event has started, display the first 3 items. Before that, display 3 random items.
                    val schedulesRandomized = if (Event.getSelectedEvent()?.hasStarted() == true) {
                        schedules.take(maxItems).toMutableList()
                    } else {
                        ItemsRandomizer.randomize(schedules.toMutableList(), maxItems, false)
                    }

                    card.addContent(VerticalListContent<ScheduleViewModel>(
                            R.layout.guide_card_schedule_base, 24,
                            schedulesRandomized
                    ))
                }
            }

            R.id.recent_session_card -> {
                val schedules = getRecentSessionSchedules()

                // getRecentSessionSchedules returns at most two sessions, each already known to
                // have standard survey actions, so an empty list means there is nothing to rate.
                if (schedules.size <= 0) return card

                // Rows are ordered by end time, newest first. If both kept sessions ended at the
                // same moment, for example 13:30 and 13:30, the card shows the concurrent text
                // instead of picking one.
                if (schedules.size > 1 && schedules[0].endTime == schedules[1].endTime) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_recent_session_header),
                            footer = getString(R.string.card_recent_session_footer),
                            footerAction = OpenMyScheduleAction
                    )

                    card.addContent(BaseContent(
                            R.layout.guide_card_simple_text_action_content,
                            24,
                            SimpleTextActionViewModel(
                                    getString(R.string.card_recent_session_concurrent_text),
                                    OpenMyScheduleAction
                            )
                    ))
                } else {
                    val recent = schedules[0]
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_recent_session_header)
                    )

                    card?.addContent(BaseContent(R.layout.guide_card_schedule_base, 24, recent))
                    // Survey actions are computed again here for the single recent session;
                    // getRecentSessionSchedules kept it only because this list was non-empty.
                    card?.addContent(VerticalListContent<ScheduleActionViewModel>(
                            R.layout.guide_card_schedule_action, 24,
                            getSurveyActions(recent, Survey.SurveyType.STANDARD),
                            dividerVisible = false
                    ))
                }
            }

            R.id.featured_sponsors_card -> {
                val sponsors = getFeaturedSponsors()

                if (sponsors.isNotEmpty()) {
                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_featured_sponsors_header),
                            footer = getString(R.string.card_featured_sponsors_footer),
                            footerAction = OpenSponsorsAction
                    )

                    // If we have an odd number of sponsors, make the last one take up 2 columns.
                    if ((sponsors.size % 2) == 1) {
                        sponsors.last().setGridColumnSpan(2)
                    }

                    // The final argument is the column count, which must match the span of 2 set
                    // above for the odd-item case.
                    card.addContent(GridContent(
                            R.layout.guide_card_featured_sponsors_item, 24, sponsors, 2
                    ))
                }
            }

            R.id.featured_speakers_card -> {
                val speakers = FeaturedSpeakerHelper.getFeaturedSpeakers()

                if (speakers.isNotEmpty()) {

                    card = GuideCard(
                            id = cardId,
                            header = getString(R.string.card_featured_speakers_header)
                    )

                    // The footer link is set only when a visible launch item points to the
                    // speakers list, so otherwise the card has a header but no footer action.
                    if (isFeaturedSpeakersFooterVisible()) {
                        card.footer = getString(R.string.card_featured_speakers_footer)
                        card.footerAction = OpenSpeakersAction
                    }

                    // At most 16 speakers are kept: the first 16 in helper order once the event
                    // has started, or 16 picked by ItemsRandomizer before the start.
                    val maxItems = 16
                    val speakersRandomized = if (Event.getSelectedEvent()?.hasStarted() == true) {
                        speakers.take(maxItems).toMutableList()
                    } else {
                        ItemsRandomizer.randomize(speakers.toMutableList(), maxItems, false)
                    }

                    // With 3 speakers all appear as full rows. With 10, the first gets a full row
                    // and the other 9 go into the horizontal strip.
                    if (speakersRandomized.count() < 4) {
                        card.addContent(VerticalListContent<PersonViewModel>(
                                R.layout.guide_card_person_base, 24,
                                speakersRandomized
                        ))
                    } else {
                        card.addContent(VerticalListContent<PersonViewModel>(
                                R.layout.guide_card_person_base, 24,
                                speakersRandomized.take(1)
                        ))
                        card.addContent(HorizontalListContent<PersonViewModel>(
                                R.layout.guide_card_person_vertical, 24,
                                speakersRandomized.drop(1)
                        ))
                    }
                }
            }
        }

        return card
    }

    /**
     * Resolves through the application context, so it works without an Activity but needs
     * ApplicationDelegate to hold a context before any card is built.
     */
    fun getString(@StringRes resId: Int): String {
        return ApplicationDelegate.getContext().getString(resId)
    }

    /**
     * Returns a URL for the schedule screen. With My Schedule enabled, the fixed mySchedule URL
     * passes through NavigatorUrl.interceptScheduleRelatedUrl; otherwise an activities URL is
     * built whose tab query parameter holds the numeric id of schedule_tab as text.
     */
    fun getMyScheduleUrl(): String {
        return if (Event.getSelectedEvent()?.isMyScheduleEnabled == true) {
            NavigatorUrl.interceptScheduleRelatedUrl("nx://mySchedule")
        } else {
            val builder = CompassUriBuilder()
            builder.encodedPath("nx://activities")
            builder.appendQueryParameter("tab", R.id.schedule_tab.toString())
            builder.toString()
        }
    }

    /**
     * Supplies the shared filters for the happening-now, up-next and recent-session queries: the
     * user's My Schedule list without declined invitations when it is enabled, and otherwise the
     * whole activity-tracks list with no user filter. Callers add the time bounds and call
     * build().
     */
    fun getMyScheduleCriteriaHelperBuilder(): ScheduleCriteriaHelper.Builder {
        return if (Event.getSelectedEvent()?.isMyScheduleEnabled == true) {
            ScheduleCriteriaHelper.Builder()
                    .listName("my-schedule")
                    .ignoreState(ScheduleItemInvitee.State.DECLINED)
                    .onlyLoggedInUser(User.getInstance().ident)
        } else {
            ScheduleCriteriaHelper.Builder().listName("activity-tracks")
        }
    }

    /**
     * Lists featured sessions that have not yet ended, ordered by start time and then by name
     * without regard to case.
     */
    fun getFeaturedSessions(): List<ScheduleViewModel> {
        val uri = EventContentProvider
                .buildListUri(Event.getSelectedEvent(), "activity-tracks")
                .build()

        // The fixed-width pattern makes text comparison agree with time order, and formatting in
        // the event's time zone lets "now" be compared directly with the stored datetime strings.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        sdf.timeZone = Event.getSelectedEventTimeZone()

        val context = ApplicationDelegate.getContext()
        val cursor = context.contentResolver.query(
                uri, null,
                "featured = ? and end_datetime > ?",
                arrayOf("1", sdf.format(Date())), "start_datetime, name COLLATE NOCASE ASC"
        )

        val schedules = mutableListOf<ScheduleViewModel>()
        // use closes the cursor even if building a view model throws; a null cursor leaves the
        // list empty.
        cursor?.use {
            while (cursor.moveToNext()) {
                schedules.add(ScheduleViewModel(cursor = cursor))
            }
        }

        return schedules
    }

    /**
     * Finds sessions whose start is before now and whose end is after now, meaning they are
     * running at this moment. No sort order is passed, which matters little because get() reads
     * only the count or the first row.
     */
    fun getHappeningNowSchedules(): List<ScheduleViewModel> {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        sdf.timeZone = Event.getSelectedEventTimeZone()

        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .startTimeBefore(sdf.format(Date()))
                .endTimeAfter(sdf.format(Date()))
                .build()

        val context = ApplicationDelegate.getContext()
        val cursor = context.contentResolver.query(
                scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                null
        )

        val schedules = mutableListOf<ScheduleViewModel>()
        cursor?.use {
            while (cursor.moveToNext()) {
                schedules.add(ScheduleViewModel(cursor = cursor, showDayOfWeek = false, locationDisplayMode = ScheduleViewModel.LocationDisplayMode.NONE))
            }
        }

        return schedules
    }

    /**
     * Builds the poll or survey rows for one session. The result is empty when the session is
     * missing, when the matching feature (POLL or STANDARD survey) is off for the selected event,
     * or for any other survey type. Otherwise surveys are found from the session and the names of
     * its related tags.
     */
    fun getSurveyActions(
        schedule: ScheduleViewModel,
        surveyType: Survey.SurveyType
    ): MutableList<ScheduleActionViewModel> {
        val actions: MutableList<ScheduleActionViewModel> = mutableListOf()
        val session = schedule.session

        if (session == null) return actions

        when (surveyType) {
            Survey.SurveyType.POLLING -> {
                if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.POLL) != true) {
                    return actions
                }
            }
            Survey.SurveyType.STANDARD -> {
                if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.SURVEY) != true) {
                    return actions
                }
            }
            else -> return actions
        }

        val sessionTags = Tag.getRelatedTagsForEntity("activities", session.oid, "name COLLATE NOCASE ASC")
        // Converting to a set removes duplicate tag names before the survey lookup.
        val tagNames = sessionTags.map { it.name }.toSet()

        val surveys = Survey.getRelatedSurveys(session, tagNames, surveyType)
        val numSurveys = surveys.size

        for (survey in surveys) {
            if (surveyType == Survey.SurveyType.POLLING) {
                // With three polls, the first row gets showHeading = true and the other two false,
                // so one heading covers the group; a single poll uses the constructor defaults.
                val viewModel = when {
                    numSurveys > 1 && actions.size == 0 ->
                        PollActionViewModel(survey, session, showHeading = true)
                    numSurveys > 1 && actions.size > 0 ->
                        PollActionViewModel(survey, session, showHeading = false)
                    else ->
                        PollActionViewModel(survey, session)
                }
                actions.add(viewModel)
            } else if (surveyType == Survey.SurveyType.STANDARD) {
                val viewModel = when {
                    // For several standard surveys, only the first row shows a heading, and it
                    // uses the plural form; later rows have no heading.
                    numSurveys > 1 && actions.size == 0 ->
                        SurveyActionViewModel(survey, session, showHeading = true, pluralHeading = true)
                    numSurveys > 1 && actions.size > 0 ->
                        SurveyActionViewModel(survey, session, showHeading = false)
                    else ->
                        SurveyActionViewModel(survey, session)
                }
                actions.add(viewModel)
            }
        }

        return actions
    }

    /**
     * Finds sessions that start after now and within the next 24 hours, sorted by the criteria
     * helper so get() can compare the first two start times.
     */
    fun getUpNextSchedules(): List<ScheduleViewModel> {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        sdf.timeZone = Event.getSelectedEventTimeZone()

        // Calendar supplies only the instant 24 hours ahead; it is then formatted in the event's
        // time zone like "now", so both bounds use the same clock.
        val targetDate = Calendar.getInstance()
        targetDate.add(Calendar.HOUR_OF_DAY, 24)

        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .startTimeAfter(sdf.format(Date()))
                .startTimeBefore(sdf.format(targetDate.time))
                .build()

        val context = ApplicationDelegate.getContext()
        val cursor = context.contentResolver.query(
                scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                scheduleCriteriaHelper.sortOrder
        )

        val schedules = mutableListOf<ScheduleViewModel>()
        cursor?.use {
            while (cursor.moveToNext()) {
                schedules.add(ScheduleViewModel(
                        cursor = cursor,
                        locationDisplayMode = ScheduleViewModel.LocationDisplayMode.SHOW_IF_NO_MAP))
            }
        }

        return schedules
    }

    /**
     * Returns up to two sessions that ended within the last 12 hours and have standard survey
     * actions, newest end first. If surveys are disabled for the selected event, it returns empty
     * at once without querying.
     */
    fun getRecentSessionSchedules(): List<ScheduleViewModel> {
        val schedules = mutableListOf<ScheduleViewModel>()

        if (Event.getSelectedEvent()?.featureEnabled(Event.Feature.SURVEY) != true) return schedules

        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
        sdf.timeZone = Event.getSelectedEventTimeZone()

        val targetDate = Calendar.getInstance()
        targetDate.add(Calendar.HOUR_OF_DAY, -12)

        val scheduleCriteriaHelper = getMyScheduleCriteriaHelperBuilder()
                .endTimeAfter(sdf.format(targetDate.time))
                .endTimeBefore(sdf.format(Date()))
                .build()

        val context = ApplicationDelegate.getContext()
        val cursor = context.contentResolver.query(
                scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                "end_datetime DESC"
        )

        cursor?.use {
            // The loop stops after two matches because get() only compares the first two end
            // times. For rows ending at 14:00 with no survey, 13:30 with a survey and 13:30 with a
            // survey, it keeps both 13:30 rows, and the card shows the concurrent text.
            while (cursor.moveToNext() && schedules.size < 2) {
                val svm = ScheduleViewModel(
                        cursor = cursor,
                        locationDisplayMode = ScheduleViewModel.LocationDisplayMode.NONE)
                // Sessions with no survey to fill are skipped, so a recent session without surveys
                // never produces a card.
                if (getSurveyActions(svm, Survey.SurveyType.STANDARD).size > 0) {
                    schedules.add(svm)
                }
            }
        }

        return schedules
    }

    // The footer is shown only if a launch item the user may see links to the speakers custom list.
    fun isFeaturedSpeakersFooterVisible(): Boolean {
        // All three LIKE patterns must match the same url, each anywhere in the string; among the
        // matches, one item the user is allowed to view is enough.
        val launchItems = LaunchItem.findByCriteria(
                LaunchItem::class.java,
                "url LIKE ? AND url LIKE ? AND url LIKE ?",
                arrayOf("%nx://customList%", "%listName=Speakers%", "%title=Speakers%")
        )

        return launchItems.any { GroupRestriction.isUserAllowedToViewEntity("launch_items", it.oid) }
    }

    /**
     * Returns a mutable list so get() can change the grid span of the last sponsor.
     */
    fun getFeaturedSponsors(): MutableList<SponsorViewModel> {
        val context = ApplicationDelegate.getContext()
        // IFNULL maps a null asset_url to an empty string, so the filter drops sponsors with a
        // missing or empty asset and keeps only featured ones, ordered by organization name
        // without regard to case.
        val cursor = context.contentResolver.query(
                SponsorsContentProvider.getUri(),
                null,
                "featured = ? AND IFNULL(asset_url, '') != ''",
                arrayOf("1"),
                "organization_name COLLATE NOCASE ASC"
        )

        val sponsors = mutableListOf<SponsorViewModel>()

        cursor?.use {
            while (cursor.moveToNext()) {
                sponsors.add(SponsorViewModel(cursor = cursor))
            }
        }

        return sponsors
    }

    /**
     * Always checks the user's My Schedule list, even when the selected event has it disabled, and
     * returns true if the query yields at least one row. A null cursor counts as no items.
     */
    fun hasItemOnMySchedule(): Boolean {
        val scheduleCriteriaHelper = ScheduleCriteriaHelper.Builder()
                .listName("my-schedule")
                .ignoreState(ScheduleItemInvitee.State.DECLINED)
                .onlyLoggedInUser(User.getInstance().ident)
                .build()

        val context = ApplicationDelegate.getContext()
        val cursor = context.contentResolver.query(
                scheduleCriteriaHelper.listUri,
                null,
                scheduleCriteriaHelper.selection,
                scheduleCriteriaHelper.selectionArgs,
                null
        )

        var hasItem = false
        cursor?.use {
            if (cursor.count > 0) {
                hasItem = true
            }
        }

        return hasItem
    }

    /**
     * Collects the user's notes, newest updated first, each paired with the name of the item the
     * note belongs to.
     */
    fun getNotes(): List<NoteViewModel> {
        val notes = mutableListOf<NoteViewModel>()

        val criteriaArgs = arrayOf(CompassItem.ShareType.NOTE.name, CompassItem.Status.deleted.name)
        val orderByClause = String.format("julianday(%s) DESC", "updated_at")

        // The explicit IS NULL keeps notes with no status, because in SQL status != ? is not true
        // when status is null, so those rows would otherwise be dropped.
        CompassItem.findByCriteria(
                CompassItem::class.java,
                "share_type = ?  AND ( status != ? OR status IS NULL )",
                criteriaArgs,
                orderByClause
        ).forEach {
            // The lookup runs once per note, so a long notes list costs one call per row.
            val sharedItemName = SocialSharingHandler.getSharedItemName(it.entityTableName, it.entityRecordOid)
            notes.add(NoteViewModel(MyNote(it, sharedItemName)))
        }

        return notes
    }
}
