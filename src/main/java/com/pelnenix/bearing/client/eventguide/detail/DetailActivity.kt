/*
 * Turns a detail URL from the launching or new intent into the matching screen. It parses the
 * query, checks group restrictions off the main thread, then picks a fragment by host and
 * tableName and swaps it into the container. Maps and surveys go to another activity or a survey
 * launcher instead of a fragment. isLoadingFinished and shouldAddToBackStack survive recreation,
 * so a restored activity does not load the same URL again.
 */
package com.pelnenix.bearing.client.eventguide.detail

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.detail.appointment.AppointmentDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.ContactablePersonDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.LocationDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.OrganizationDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.PageDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.PersonDetailFragment
import com.pelnenix.bearing.client.eventguide.detail.fragment.SessionDetailFragment
import com.pelnenix.bearing.client.eventguide.grouprestriction.RestrictedContentFragment
import com.pelnenix.bearing.client.eventguide.map.MapDispatchActivity
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.EditNotesFragment
import com.pelnenix.bearing.client.eventguide.mynotes.view.fragment.MyNoteDetailFragment
import com.pelnenix.bearing.client.model.GroupRestriction
import com.pelnenix.bearing.client.model.Survey
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.widget.GuideActivity
import com.pelnenix.pollingsdk.client.SurveyHelper
import com.pelnenix.util.CCLogger
import com.pelnenix.util.coroutines.Dispatchers
import java.util.Hashtable
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext

/**
 * Activity responsible for figuring out which fragment should be displayed based on its URL and then inserting
 * that Fragment into its view.
 */
class DetailActivity : GuideActivity(), CoroutineScope {
    /**
     * False while a load is pending or running. It is saved in instance state, so onCreate reloads
     * only if the previous load never reached its end.
     */
    internal var isLoadingFinished = false
    /**
     * Back-stack choice of the latest load, restored so that a reload after recreation keeps it.
     */
    private var shouldAddToBackStack = false
    /**
     * Main-dispatcher scope whose SupervisorJob is the parent of every load. The cancel() call in
     * onDestroy cancels it.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Main).plus(SupervisorJob()).plus(CoroutineName("DetailActivity"))
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a fresh start both flags are false, so the intent is opened without adding to the
        // back stack.
        if (savedInstanceState != null) {
            isLoadingFinished = savedInstanceState.getBoolean(KEY_IS_LOADING_FINISHED)
            shouldAddToBackStack = savedInstanceState.getBoolean(KEY_SHOULD_ADD_TO_BACK_STACK)
        }
        if (!isLoadingFinished) {
            val intent = intent
            openFragment(intent, shouldAddToBackStack)
        }
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing intent keeps later reads of the activity's intent in step with the URL now
        // shown. New URLs always go on the back stack, so Back returns to the previous detail.
        intent = newIntent
        openFragment(newIntent, true)
    }

    /**
     * Compares only the nxUrl arguments of the two fragments.
     */
    internal fun hasSameNXUrl(oldFrag: Fragment?, frag: Fragment): Boolean {
        // Kotlin's nullable equals treats two nulls as equal, so a missing old fragment matches
        // only a new fragment without nxUrl. For example, opening the same detail URL twice leaves
        // the first fragment in place.
        return oldFrag?.arguments?.getString("nxUrl")
            .equals(frag.arguments?.getString("nxUrl"))
    }

    private fun openFragment(intent: Intent, addToBackStack: Boolean) {
        // Without a URL there is nothing to route, and both flags are left as they were.
        if (intent.data == null) {
            return
        }

        // Cleared before the async work starts, so a recreation in the middle of a load reopens
        // the URL.
        isLoadingFinished = false
        shouldAddToBackStack = addToBackStack
        // Need to get the host to know what kind of fragment to instantiate
        val queryParameters: Hashtable<String, String> =
            NavigatorUrl.parseQueryParameters(intent.dataString)
        val tableName = queryParameters["tableName"]
        val oid = queryParameters["oid"]
        val host = intent.data?.host
        // An empty host cannot match any case below, so the load stops here and isLoadingFinished
        // stays false.
        if (host.isNullOrEmpty()) {
            CCLogger.warn(
                DetailActivity::class.java,
                "openFragment : onPostExecute",
                "Intent host was null - returning from DetailActivity."
            )
            return
        }

        launch {
            val isUserAllowedToViewEntity = withContext(Dispatchers.IO) {
                GroupRestriction.isUserAllowedToViewEntity(tableName, oid)
            }
            val isDetailHost =
                host == getString(R.string.cc_data_host_detail) || host == getString(R.string.cc_data_host_person_detail)
            // A denied entity always gets the restricted-content fragment, whatever the host or
            // table, so maps and surveys are not dispatched either.
            val fragment = if (!isUserAllowedToViewEntity) {
                RestrictedContentFragment()
            } else {
                when (host) {
                    getString(R.string.cc_data_host_detail), getString(R.string.cc_data_host_person_detail) -> {
                        when (tableName) {
                            "pages" -> PageDetailFragment()
                            "activities" -> SessionDetailFragment()
                            "organizations" -> OrganizationDetailFragment()
                            "contacts" -> ContactablePersonDetailFragment()
                            "people" -> PersonDetailFragment()
                            "attendees" -> ContactablePersonDetailFragment()
                            "schedule_items" -> AppointmentDetailFragment()
                            "locations" -> LocationDetailFragment()
                            "maps" -> {
                                // Maps open in a separate activity with this intent's extras and
                                // URL. The branch yields null, so no fragment is inserted.
                                val mapDispatchIntent = Intent(this@DetailActivity, MapDispatchActivity::class.java)
                                val extrasBundle = intent.extras
                                if (null != extrasBundle) {
                                    mapDispatchIntent.putExtras(extrasBundle)
                                }
                                mapDispatchIntent.data = intent.data
                                startActivity(mapDispatchIntent)

                                // Finish only when the container is empty, meaning this activity
                                // was opened just for the map. Otherwise the detail already shown
                                // stays.
                                if (supportFragmentManager != null && supportFragmentManager.findFragmentById(R.id.container) == null) {
                                    finish()
                                }
                                null
                            }

                            "surveys" -> null // Surveys are launched below
                            else -> null
                        }
                    }
                    getString(R.string.cc_data_host_notes_detail) -> MyNoteDetailFragment()
                    getString(R.string.cc_data_host_notes_edit) -> EditNotesFragment()
                    else -> null
                }
            }

            when {
                // Runs only for an allowed survey on a detail host. The survey is loaded by oid on
                // IO and launched, and the container is left untouched. A null or empty oid does
                // nothing.
                isUserAllowedToViewEntity && isDetailHost && tableName == "surveys" -> {
                    if (!oid.isNullOrEmpty()) {
                        val survey: Survey? = withContext(Dispatchers.IO) {
                            SyncObject.findFirstByOid(Survey::class.java, oid)
                        }
                        SurveyHelper(survey, null, this@DetailActivity).launchSurvey()
                    }
                }

                fragment != null -> { // open for fragment
                    // Later puts override earlier ones: extras replace query values that have the
                    // same key, and nxUrl always ends up as the full URL string.
                    val mergedArgsBundle = Bundle()
                    for ((key, value) in queryParameters) {
                        mergedArgsBundle.putString(key, value)
                    }
                    val extrasBundle = intent.extras
                    if (null != extrasBundle) {
                        mergedArgsBundle.putAll(extrasBundle)
                    }
                    mergedArgsBundle.putString("nxUrl", intent.dataString)
                    fragment.arguments = mergedArgsBundle

                    // Insert the fragment by replacing any existing fragment
                    val fragmentManager = supportFragmentManager
                    // The coroutine can resume after the activity has started finishing, so the
                    // transaction is skipped in that case.
                    if (fragmentManager != null && !fragmentManager.isDestroyed && !isFinishing) {
                        val oldFrag = fragmentManager.findFragmentById(R.id.container)
                        // If both fragments have the same NXurl, ignore it.
                        if (!hasSameNXUrl(oldFrag, fragment)) {

                            val trans = fragmentManager.beginTransaction()
                            trans.replace(R.id.container, fragment, "detail_fragment_tag")
                            if (addToBackStack) {
                                trans.addToBackStack(null)
                            }
                            // Allowing state loss avoids the exception a plain commit throws when
                            // the load ends after onSaveInstanceState.
                            trans.commitAllowingStateLoss()
                        }
                    }
                }
            }

            // Reached on every path that got past the host check, including the restricted, map,
            // survey and unknown-table cases that insert no fragment. It is not reached if the
            // scope is cancelled first.
            isLoadingFinished = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Finish if no fragment is left in the container.
        if (requestCode == 2937) {
            // For this request code, close the activity when the returning flow leaves no fragment
            // in the container, so an empty screen is not shown.
            if (supportFragmentManager != null && null == supportFragmentManager.findFragmentById(R.id.container)) {
                finish()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_IS_LOADING_FINISHED, isLoadingFinished)
        outState.putBoolean(KEY_SHOULD_ADD_TO_BACK_STACK, shouldAddToBackStack)
    }

    @ExperimentalCoroutinesApi
    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope's SupervisorJob, stopping any load still waiting on IO so it does not
        // touch the destroyed activity.
        cancel()
    }

    companion object {
        private const val KEY_IS_LOADING_FINISHED = "isLoadingFinished"
        private const val KEY_SHOULD_ADD_TO_BACK_STACK = "shouldAddToBackStack"
    }
}
