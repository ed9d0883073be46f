package com.pelnenix.bearing.client.eventguide.map

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pelnenix.bearing.R
import com.pelnenix.bearing.client.model.EntityMetadata
import com.pelnenix.bearing.client.model.Location
import com.pelnenix.bearing.client.model.Map
import com.pelnenix.bearing.client.model.SyncObject
import com.pelnenix.bearing.client.navigation.NavigatorUrl
import com.pelnenix.bearing.widget.GuideActivity

/**
 * Opens a map (`nx://map`, `nx://mapToMappable`, and `nx://detail?tableName=maps` through DetailActivity, with the
 * detail intent's extras): the map of `oid` when `tableName` is maps, else the map of the first of the
 * `locationOids` (for a mappable record, `tableName` and `oid`, its location), else the event's first map. An image map
 * shows in [ImageMapFragment], a geo map in [GeoMapFragment], with the locations to show.
 */
class MapDispatchActivity : GuideActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUpButton()
        if (savedInstanceState != null) {
            return
        }
        val query = NavigatorUrl.parseQueryParameters(intent.dataString)
        val tableName = query["tableName"]
        val oid = query["oid"]
        var locationOids = query["locationOids"].orEmpty()
        if (locationOids.isEmpty() && !oid.isNullOrEmpty() && !tableName.isNullOrEmpty() && tableName != "maps") {
            locationOids = if (tableName == "locations") oid else mappableLocationOid(tableName, oid).orEmpty()
        }
        val map = when {
            tableName == "maps" && !oid.isNullOrEmpty() -> SyncObject.findFirstByOid(Map::class.java, oid)
            locationOids.isNotEmpty() -> SyncObject.findFirstByOid(Location::class.java, locationOids.split(",")[0])
                ?.let { SyncObject.findFirstByOid(Map::class.java, it.mapOid) }
            else -> SyncObject.allObjectsOfClass(Map::class.java).firstOrNull()
        }
        if (map == null) {
            finish()
            return
        }
        val fragment: Fragment = if (map.type == Map.MapType.IMAGE) ImageMapFragment() else GeoMapFragment()
        fragment.arguments = Bundle().apply {
            putString("map_oid", map.oid)
            putString("location_oids", locationOids)
        }
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }

    /** @return the location of the record that is on a map, e.g. a session's */
    private fun mappableLocationOid(tableName: String, oid: String): String? {
        val modelClass = EntityMetadata().getModelClassForTableName(tableName) ?: return null
        return SyncObject.findFirstByOid(modelClass, oid)?.getAsString("location_oid")
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
