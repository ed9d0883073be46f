/*
 * Lets the user pick an account and then opens the contact export screen for it. A click shows an
 * AccountSelectionDialog filled with the accounts from ContactsAPIHandler. Choosing one marks the
 * analytics action as coming from the event guide, then starts the activity built from the contact
 * export URL with the chosen account attached.
 */
package com.pelnenix.bearing.client.eventguide.guide.view

import android.accounts.Account
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.pelnenix.bearing.analytics.AnalyticsEngine
import com.pelnenix.bearing.client.eventguide.contacts.export.AccountSelectionDialog
import com.pelnenix.bearing.client.eventguide.contacts.export.ContactsAPIHandler
import com.pelnenix.bearing.client.navigation.access.IntentBuilder

internal object ExportContactsAction : (View) -> Unit {

    override fun invoke(view: View) {

        // Without an AppCompatActivity there is no support fragment manager to show the dialog on,
        // so the click does nothing.
        if (view.context is AppCompatActivity) {

            val accountDialog = AccountSelectionDialog()
            val args = Bundle()
            args.putParcelableArray("accounts", ContactsAPIHandler().accounts)
            accountDialog.arguments = args
            accountDialog.setDelegate(object : AccountSelectionDialog.AccountSelectionDelegate {
                override fun onSelectAccount(account: Account) {
                    AnalyticsEngine.setIsActionFromDEG(true)
                    val contactExportIntent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, "nx://contactExport").putExtra("selectedAccount", account)
                    view.context.startActivity(contactExportIntent)
                }
            })
            accountDialog.show((view.context as AppCompatActivity).supportFragmentManager, "centerFragment")
        }
    }
}
