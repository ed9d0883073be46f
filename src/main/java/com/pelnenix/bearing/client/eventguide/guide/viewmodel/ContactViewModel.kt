/*
 * Turns a Contact into the person fields that the view model exposes, with each missing contact
 * value becoming an empty string, and joins title and organization into a description.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import com.pelnenix.bearing.client.model.Contact

class ContactViewModel(contact: Contact) : PersonViewModel() {

    init {
        oid = contact.oid
        tableName = "contacts"
        imageUrl = contact.avatarUrl ?: ""
        firstName = contact.firstName ?: ""
        lastName = contact.lastName ?: ""
        displayName = firstName + " " + lastName
        title = contact.jobTitle ?: ""
        organization = contact.organizationName ?: ""
        // Blank parts are dropped before joining, so title "CTO" with organization "Org" gives
        // "CTO, Org", while title "CTO" with no organization gives just "CTO".
        description = listOf(title, organization).filter {
            it.isNotEmpty()
        }.joinToString(", ")
    }
}
