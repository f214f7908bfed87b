/*
 * Replaces the stored waypoints with the JSON of an empty list, rather than removing the key.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.Waypoint

internal suspend fun MutablePreferences.clearTrip() {
    this[SettingsStore.Keys.WAYPOINTS_JSON] = Waypoint.listToJSON(emptyList())
}
