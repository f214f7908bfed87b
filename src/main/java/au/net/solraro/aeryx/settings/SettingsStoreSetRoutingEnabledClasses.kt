/*
 * Saves the enabled routing highway classes as a single comma-separated string of their storage
 * values.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SettingsStoreSetRoutingEnabledClasses(
    private val classes: Set<RoutingHighwayClass>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Entries follow the set's iteration order, and an empty set joins to an empty string.
        prefs[SettingsStore.Keys.ROUTING_ENABLED_CLASSES_CSV] =
            classes.joinToString(",") { rhc ->
                rhc.storageValue.toString()
            }
    }
}
