/*
 * Saves the waypoint list without its first entry, so [A, B, C] becomes [B, C]; an empty list
 * stays empty.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.Waypoint

internal suspend fun MutablePreferences.advanceWaypoint(current: List<Waypoint>) {
    this[SettingsStore.Keys.WAYPOINTS_JSON] =
        Waypoint.listToJSON(current.drop(1))
}
