/*
 * Maps each Preferences snapshot from upstream to the set of enabled geocoding entry types,
 * emitting once per upstream emission; an absent key enables every EntryType.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.routing.GeocodingResult.EntryType

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactively maps the persisted `SEARCH_ENABLED_KINDS_CSV` to the
 * [EntryType] set. Unset means all kinds.
 */
internal class SearchEnabledKindsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<EntryType>> {
    override suspend fun collect(collector: FlowCollector<Set<EntryType>>) {
        upstream.collect { prefs ->
            val raw = prefs[SettingsStore.Keys.SEARCH_ENABLED_KINDS_CSV]
            // Tokens are trimmed and matched on rawValue; non-integers and unknown values are
            // skipped, and a stored empty string yields an empty set rather than all kinds.
            val enabled = raw
                ?.split(",")
                ?.mapNotNull { it.trim().toIntOrNull() }
                ?.mapNotNull { value -> EntryType.entries.firstOrNull { it.rawValue == value } }
                ?.toSet()
                ?: EntryType.entries.toSet()
            collector.emit(enabled)
        }
    }
}
