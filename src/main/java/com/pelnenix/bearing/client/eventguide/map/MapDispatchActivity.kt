package com.pelnenix.bearing.client.eventguide.map

import com.pelnenix.bearing.widget.GuideActivity

/**
 * Opens the map a detail screen links to (`nx://detail?tableName=maps&oid=`, with the extras of the detail's
 * intent). The map screens themselves come with the maps.
 */
class MapDispatchActivity : GuideActivity()
