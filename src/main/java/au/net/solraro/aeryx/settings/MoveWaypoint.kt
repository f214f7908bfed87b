/*
 * Saves the waypoint list exactly as passed, so any new order must already be in current.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.Waypoint

internal suspend fun MutablePreferences.moveWaypoint(current: List<Waypoint>) {
    this[SettingsStore.Keys.WAYPOINTS_JSON] = Waypoint.listToJSON(current)
}
