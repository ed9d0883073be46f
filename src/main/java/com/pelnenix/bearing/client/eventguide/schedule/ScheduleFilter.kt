package com.pelnenix.bearing.client.eventguide.schedule

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.Person
import com.pelnenix.bearing.client.model.Tag
import com.pelnenix.bearing.client.model.Track
import java.util.Collections

class ScheduleFilter(private val intentData: Uri) {

    constructor(intentDataString: String) : this(Uri.parse(intentDataString))

    private val filterMap: MutableMap<String, MutableSet<String>> = mutableMapOf()

    // create filter map<filterKey, Set<filterValue>>
    init {
        // Any bookmarked parameter turns the filter on as "true", whatever its value.
        if (intentData.getQueryParameters(ScheduleFilter.Companion.BOOKMARKED_FILTER)?.isNotEmpty() == true) {
            filterMap[ScheduleFilter.Companion.BOOKMARKED_FILTER] = hashSetOf("true")
        }
        // speakers arrive in the intent data as "person_oid"
        if (intentData.getQueryParameters("person_oid")?.isNotEmpty() == true) {
            // Speakers arrive as "person_oid" but are stored under "speaker_oid", which is the
            // column name that buildFilterQuery writes into SQL. getFilterQueryString maps the key
            // back to "person_oid".
            filterMap[ScheduleFilter.Companion.SPEAKER_FILTER] =
                intentData.getQueryParameters("person_oid").toHashSet()
        }
        if (intentData.getQueryParameters(ScheduleFilter.Companion.TRACK_FILTER)?.isNotEmpty() == true) {
            filterMap[ScheduleFilter.Companion.TRACK_FILTER] =
                intentData.getQueryParameters(ScheduleFilter.Companion.TRACK_FILTER).toHashSet()
        }
        if (intentData.getQueryParameters(ScheduleFilter.Companion.TAG_FILTER)?.isNotEmpty() == true) {
            filterMap[ScheduleFilter.Companion.TAG_FILTER] =
                intentData.getQueryParameters(ScheduleFilter.Companion.TAG_FILTER).toHashSet()
        }
    }

    companion object {

        private const val BOOKMARKED_FILTER = "bookmarked"
        private const val SPEAKER_FILTER = "speaker_oid"
        private const val TRACK_FILTER = "track_oid"
        private const val TAG_FILTER = "tag_oid"

        /**
         * Option lists for each category, keyed by filter key. Bookmarked has no list. Speakers
         * are limited to presenters whose group restrictions allow access or who have none.
         */
        @JvmField
        val QUERY_MAP: Map<String, String> = Collections.unmodifiableMap(
            mapOf(
                TAG_FILTER to "select tags.oid as oid, tags.name as name from tags where tags.oid in (select tag_oid from taggings where entity_table_name = 'activities') order by tags.name collate nocase asc, tags.oid collate nocase asc;",
                TRACK_FILTER to "select tracks.oid as oid, tracks.color as icon, tracks.name as name from tracks order by tracks.name collate nocase asc, tracks.oid collate nocase asc;",
                SPEAKER_FILTER to "select people.oid as oid, people.display_name as name, people.first_name as firstName, people.last_name as lastName, people.suffix as suffix, coalesce(nullif(people.display_name, ''), people.last_name) as sort_display_last_name, coalesce(nullif(people.display_name, ''), people.first_name) as sort_display_first_name, assets.asset_url as asset_url, assets.asset_path as asset_path from people left outer join assets on assets.entity_record_oid = people.oid and assets.entity_table_name = 'people' and assets.asset_type = 'IMAGE_MAIN' LEFT OUTER JOIN (SELECT entity_record_oid, COUNT(user_groups.oid) > 0 AS accessible FROM group_restrictions LEFT JOIN user_groups ON (group_restrictions.group_oid = user_groups.oid) WHERE entity_table_name = 'people' GROUP BY group_restrictions.entity_record_oid) group_restriction ON (people.oid = group_restriction.entity_record_oid) WHERE (group_restriction.accessible is null or group_restriction.accessible == 1) and people.oid in (select person_oid from presenters) order by coalesce(nullif(people.display_name, ''), people.first_name) collate nocase asc, coalesce(nullif(people.display_name, ''), people.last_name) collate nocase asc, people.oid collate nocase asc;"
            )
        )

        /**
         * Unknown categories return "".
         */
        @JvmStatic
        fun getCategoryName(context: Context, filterCategory: String): String =
            when (filterCategory) {
                SPEAKER_FILTER -> context.getString(R.string.schedule_filter_speakers)
                TRACK_FILTER -> context.getString(R.string.schedule_filter_tracks)
                BOOKMARKED_FILTER -> context.getString(R.string.schedule_filter_bookmarked)
                TAG_FILTER -> context.getString(R.string.schedule_filter_tags)
                else -> ""
            }
    }

    /**
     * Gets the intent data as a whole string with all the filters query (key/name/value)
     *
     * @return filter string
     */
    fun getFilterQueryString(): String {
        var intentDataBuilder = intentData.buildUpon()
        // The query is rebuilt from filterMap, so the result shows the current filters and drops
        // any other parameters from the original URI. Example: bookmarked plus speaker {12} gives
        // "...?bookmarked=true&person_oid=12".
        intentDataBuilder.clearQuery()
        filterMap.asSequence().forEach { (filterName, filterValueSet) ->
            when (filterName) {
                BOOKMARKED_FILTER -> intentDataBuilder = intentDataBuilder.appendQueryParameter(BOOKMARKED_FILTER, "true")
                SPEAKER_FILTER -> filterValueSet.onEach { value ->
                    intentDataBuilder.appendQueryParameter(
                        "person_oid",
                        value
                    )
                }
                else -> filterValueSet.onEach { value -> intentDataBuilder.appendQueryParameter(filterName, value) }
            }
        }
        return intentDataBuilder.toString()
    }

    /**
     * Checks if there are any filters in the filter map
     *
     * @return boolean of whether there are filters
     */
    fun hasFilter() = filterMap.isNotEmpty()

    /**
     * Checks if there is a filter for the given key in the filter map
     *
     * @param filterKey the key that is used to look up the filter values
     * @return boolean of whether there is a filter for the key
     */
    fun hasFilter(filterKey: String) = filterMap.containsKey(filterKey)

    /**
     * A missing key counts as not filtered.
     */
    fun hasOidInFilter(filterKey: String, oid: String) = filterMap[filterKey]?.contains(oid) == true

    /**
     * Returns the number of values for the filter key
     *
     * @param filterKey the key that is used to look up the filter values
     * @return the number of values for the filter key
     */
    fun getOidCountForFilter(filterKey: String) = filterMap[filterKey]?.size ?: 0

    /**
     * Clears all filters
     */
    fun clearAllFilter() {
        filterMap.clear()
    }

    /**
     * Adds a filter to the filter map
     *
     * @param filterKey   the type of filter to add - "speaker_oid", "tag_oid", or "track_oid" or "bookmarked"
     * @param filterOid the oid to filter by
     */
    fun addFilter(filterKey: String, filterOid: String) {
        // Bookmarked is on or off with a single "true" value. filterOid is ignored for it.
        if (filterKey == ScheduleFilter.Companion.BOOKMARKED_FILTER) {
            filterMap[filterKey] = hashSetOf("true")
        } else if (filterMap.containsKey(filterKey)) {
            filterMap[filterKey]?.add(filterOid)
        } else {
            filterMap[filterKey] = hashSetOf(filterOid)
        }
    }

    /**
     * Adds the bookmarked filter to the filter map
     */
    fun addBookmarkedFilter() = addFilter(ScheduleFilter.Companion.BOOKMARKED_FILTER, "true")

    /**
     * Removes a filter from the filter map
     *
     * @param filterKey   the type of filter to remove
     * @param filterOid the oid of the filter to remove
     */
    fun removeFilter(filterKey: String, filterOid: String?) {
        // Bookmarked removal ignores filterOid, which may be null here.
        if (filterKey == ScheduleFilter.Companion.BOOKMARKED_FILTER) {
            filterMap.remove(ScheduleFilter.Companion.BOOKMARKED_FILTER)
        } else {
            filterMap[filterKey]?.remove(filterOid)
            // Dropping a key once its last oid is gone keeps hasFilter() accurate and stops
            // buildFilterQuery from emitting "key IN ()".
            if (filterMap[filterKey]?.size == 0) {
                filterMap.remove(filterKey)
            }
        }
    }

    /**
     * Removes the bookmarked filter from the filter map
     */
    fun removeBookmarkedFilter() = removeFilter(ScheduleFilter.Companion.BOOKMARKED_FILTER, null)

    /**
     * Builds the SQL filter query to pass into the query method
     *
     * @param selectionBuilder the SQL query to add filters to
     * @param selectionArgsList  any arguments that need to be added due to any '?'s in the SQL query
     */
    fun buildFilterQuery(selectionBuilder: StringBuilder, selectionArgsList: MutableList<String>) {

        // Placeholders and args both come from iterating filterMap, a LinkedHashMap, so the '?'s
        // line up with the args in order. Bookmarked adds a clause but no '?', so it is skipped
        // below. Example: bookmarked plus track {a, b} gives "bookmark_oid IS NOT NULL AND
        // track_oid IN (?, ?)" with args [a, b]. An empty map appends "".
        filterMap.asSequence().map { (key, value) ->
            when (key) {
                // This needs the filtered query to expose a bookmark_oid column.
                BOOKMARKED_FILTER -> "bookmark_oid IS NOT NULL"
                else -> "$key IN (${value.joinToString(separator = ", ") { "?" }})"
            }
        }.joinToString(separator = " AND ").also { selectionBuilder.append(it) }

        filterMap.asSequence()
            .filterNot { (key, _) -> key == BOOKMARKED_FILTER }
            .flatMap { value -> value.component2().asSequence() }
            .forEach(selectionArgsList::add)
    }

    /**
     * Gets the names for the filter oid values
     *
     * @return FilterNames with the names associated with the filter oid values
     */
    fun getFilterNames(): FilterNames = FilterNames()

    override fun equals(other: Any?) =
        (other === this) || (other is ScheduleFilter
                && TextUtils.equals(other.getFilterQueryString(), getFilterQueryString()))

    override fun hashCode() = intentData.hashCode()

    /**
     * A class to contain the names associated with the oids in the filters
     */
    inner class FilterNames {

        // Built once at construction, so later filter changes need a fresh getFilterNames().
        // Bookmarked maps to an empty list and stays as a key. Unknown keys return null and are
        // dropped. Null names are removed and the rest sorted.
        private val nameMap: Map<String, List<String>> = filterMap.asSequence().flatMap { (key, oidValue) ->
            when (key) {
                SPEAKER_FILTER -> Person.findByCriteria(Person::class.java, "oid", oidValue.toList())
                    .asSequence()
                    .map(Person::displayName)
                TRACK_FILTER -> Track.findByCriteria(Track::class.java, "oid", oidValue.toList())
                    .asSequence()
                    .map { it.name }
                TAG_FILTER -> Tag.findByCriteria(Tag::class.java, "oid", oidValue.toList())
                    .asSequence()
                    .map { it.name }
                BOOKMARKED_FILTER -> emptySequence()
                else -> null
            }?.filterNotNull()
                ?.sorted()
                ?.toList()
                ?.let { list -> sequenceOf(key to list) }
                ?: emptySequence()
        }.toMap()

        fun getFilterBannerText(context: Context) = nameMap.asSequence()
            .flatMap { (key, variableList) ->
                when (key) {
                    // The bookmarked entry has no names of its own, so it shows the localized
                    // label instead.
                    BOOKMARKED_FILTER -> listOf(context.resources.getString(R.string.schedule_filter_bookmarked)).asSequence()
                    else -> variableList.asSequence()
                }
            }
            .joinToString(separator = ", ")

        // Returns "" for a key with no names.
        fun getDisplayNameByFilterKey(filterKey: String) = nameMap[filterKey]?.joinToString(separator = ", ") ?: ""
    }

}
