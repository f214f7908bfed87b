/*
 * Saves only the kept waypoints; any waypoint missing from kept is gone from storage.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.Waypoint

internal suspend fun MutablePreferences.removeWaypoints(kept: List<Waypoint>) {
    this[SettingsStore.Keys.WAYPOINTS_JSON] = Waypoint.listToJSON(kept)
}
