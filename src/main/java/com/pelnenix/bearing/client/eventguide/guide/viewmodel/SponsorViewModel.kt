/*
 * Grid cell for a sponsor, built from a cursor row's oid, asset URL and organization name. Its
 * column span can be changed with setGridColumnSpan, while the row span stays at 1. Tapping opens
 * the organization's detail screen.
 */
package com.pelnenix.bearing.client.eventguide.guide.viewmodel

import android.database.Cursor
import android.view.View

import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.client.navigation.access.IntentBuilder
import com.pelnenix.util.getStringValue

/**
 * Represents a sponsor
 */
class SponsorViewModel
/**
 * Create the object.

 * @param cursor Cursor that provides data for this row
 */
(cursor: Cursor) : GridCellViewModel() {
    // Properties
    private val oid: String = cursor.getStringValue("oid")
    val assetUrl: String = cursor.getStringValue("asset_url")
    val name: String = cursor.getStringValue("organization_name")
    // Defaults to 1 until setGridColumnSpan is called; the grid reads it through getColumnSpan.
    private var gridColumnSpan = 1
    // Only assigned here, so getRowSpan returns 1.
    private var gridRowSpan = 1

    fun setGridColumnSpan(gridColumnSpan: Int) {
        this.gridColumnSpan = gridColumnSpan
    }

    fun navigateToDetailPage(view: View) {
        // Detail URL for the organizations table keyed by this sponsor's oid.
        val url = NavigatorUrl.detailUrlWithTableNameAndOid("organizations", oid)
        val intent = IntentBuilder().buildBaseActivityIntentFromNxUrl(view.context, url)
        view.context.startActivity(intent)
    }

    override fun getColumnSpan(): Int {
        return gridColumnSpan
    }

    override fun getRowSpan(): Int {
        return gridRowSpan
    }

}
