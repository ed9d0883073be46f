/*
 * Binds full-text search result rows from a cursor into sectioned list items, setting the title at
 * once and then loading the matching session, person or organization off the main thread to add a
 * subtitle and thumbnail. Each row view keeps a map in its tag holding its view holder and its
 * current bind job, so a recycled view cancels any earlier load before starting a new one. The
 * coroutines run in the scope passed to the constructor.
 */
package com.pelnenix.bearing.client.eventguide.search

import android.content.Context
import android.database.Cursor
import android.view.View
import android.view.ViewGroup

import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.eventguide.controller.SectionCursorAdapter
import com.pelnenix.bearing.client.model.EntityMetadata
import com.pelnenix.bearing.client.model.Organization
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.model.Session
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.util.ImageLoader
import com.pelnenix.util.coroutines.Dispatchers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullTextSearchCursorAdapter(
  context: Context?,
  cursor: Cursor?,
  headerLayout: Int,
  groupColumn: Int,
  coroutineScope: CoroutineScope
) : SectionCursorAdapter(context, cursor, headerLayout, groupColumn),
  CoroutineScope by coroutineScope {

  override fun newView(
    context: Context?,
    cursor: Cursor?,
    parent: ViewGroup?
  ): View = layoutInflater.inflate(
    R.layout.list_item_search_entry,
    parent,
    false
  )

  override fun bindView(
    view: View?,
    context: Context?,
    cursor: Cursor?
  ) {
    if (view == null) return

    // The tag map is created on the first bind and reused on later ones, so the holder and the job
    // survive view recycling.
    val viewObjects = view.tag as? MutableMap<String, Any?>
      ?: mutableMapOf<String, Any?>().also {
        view.tag = it
      }
    val viewHolder = viewObjects["view_holder"] as? FullTextSearchViewHolder
      ?: FullTextSearchViewHolder(view).also {
        viewObjects["view_holder"] = it
      }
    if (viewHolder == null) return

    // Entity table name and oid of the search hit
    val objectType = cursor?.getString(1)
    val oid = cursor?.getString(2)

    viewHolder.apply {
      title?.text = cursor?.getString(3)
      // The subtitle is hidden and the image cleared first, so a recycled row never shows the
      // previous hit's details while the lookup runs.
      subtitle?.visibility = View.GONE
      image?.setImageDrawable(null)
    }
    (viewObjects["bind_job"] as? Job)?.cancel()
    viewObjects["bind_job"] = launch {
      // Only these three table names lead to a lookup; any other type, or a missing record, leaves
      // the subtitle hidden and the image empty.
      when (objectType) {
        "activities" -> withContext(Dispatchers.Default) {
          SyncObject.findFirstByOid(Session::class.java, oid)
        }?.let { session -> getDetailText(session) to getThumbnailUrl(session) }

        "people" -> withContext(Dispatchers.Default) {
          SyncObject.findFirstByOid(Person::class.java, oid)
        }?.let { person -> getDetailText(person) to getThumbnailUrl(person) }

        "organizations" -> withContext(Dispatchers.Default) {
          SyncObject.findFirstByOid(Organization::class.java, oid)
        }?.let { organization -> getDetailText(organization) to getThumbnailUrl(organization) }

        else -> null
      }?.let { (detailText: String?, thumbnailUrl: String?) ->
        detailText?.let { text ->
          viewHolder.subtitle?.apply {
            this.text = text
            visibility = View.VISIBLE
          }
        }
        thumbnailUrl?.let { url ->
          viewHolder.image?.let { v -> ImageLoader.loadImage(v, url) }
        }
      }
    }
  }

  /**
   * Section headers show the plural display name for the group's table name.
   */
  override fun formatGroup(group: String): String? = EntityMetadata.pluralDisplayNameForTableName(group)

  /**
   * Prefers the thumbnail URL, falls back to the full asset URL when it is null or empty, and
   * gives null when there is no main asset.
   */
  private fun getThumbnailUrl(syncObject: SyncObject) =
    syncObject.imageMainAsset()?.let { asset ->
      if (!asset.thumbnailUrl.isNullOrEmpty()) asset.thumbnailUrl else asset.assetUrl
    }

  /**
   * For example, title "Chair" with an empty organization gives "Chair", while both empty give
   * null so the subtitle stays hidden.
   */
  private fun getDetailText(person: Person) =
    listOf(person.title, person.organization).filter { !it.isNullOrEmpty() }.joinToString(", ")
      .ifEmpty { null }

  private fun getDetailText(session: Session) = session.locationName?.ifEmpty { null }

  private fun getDetailText(organization: Organization) = organization.locationName?.ifEmpty { null }
}
