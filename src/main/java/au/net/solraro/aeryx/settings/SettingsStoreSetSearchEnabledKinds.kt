/*
 * Records which geocoding result entry types search should include, kept as one preference string.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.routing.GeocodingResult

/** Persist the enabled-kinds set as a comma-separated raw-value list. */
internal class SettingsStoreSetSearchEnabledKinds(
    private val kinds: Set<GeocodingResult.EntryType>,
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        // Each rawValue is turned into text with toString and joined in the set's iteration order.
        // For example, two kinds whose raw values print as 1 and 3 give "1,3".
        prefs[SettingsStore.Keys.SEARCH_ENABLED_KINDS_CSV] =
            kinds.joinToString(",") { type ->
                type.rawValue.toString()
            }
    }
}
