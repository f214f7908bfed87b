/*
 * Appends one stop to the end of the given waypoint list and saves the whole list as JSON,
 * replacing the stored waypoints.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.Waypoint

internal suspend fun MutablePreferences.addWaypoint(
    current: List<Waypoint>,
    stop: Waypoint,
) {
    this[SettingsStore.Keys.WAYPOINTS_JSON] =
        Waypoint.listToJSON(current + stop)
}
