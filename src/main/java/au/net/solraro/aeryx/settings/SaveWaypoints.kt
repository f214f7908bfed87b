/*
 * Stores the waypoint list as JSON under WAYPOINTS_JSON, overwriting the whole previous list.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.Waypoint
import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveWaypoints(stops: List<Waypoint>) {
    set(SettingsStore.Keys.WAYPOINTS_JSON, Waypoint.listToJSON(stops))
}
