package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.view.View

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

/**
 * Represents the "View All Contacts" item.
 */
class ViewAllContactsViewModel : PersonViewModel() {

    init {
        // Only the display name is set, because this footer item shows a fixed label rather than a
        // person.
        displayName = getString(R.string.card_contacts_footer)
    }

    /**
     * Overriding method allows the user to be brought to the contacts page
     * when clicked.
     */
    override fun navigateToDetailPage(view: View) {
        // Opens the contacts list instead of a single person's detail page.
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://contacts")
        view.context.startActivity(intent)
    }
}
