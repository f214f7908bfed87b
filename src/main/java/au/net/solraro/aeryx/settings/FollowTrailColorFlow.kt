package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactive flow for the Follow Trail colour hex string. Defaults to
 * `#007AFF` when no pref is present.
 */
internal class FollowTrailColorFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // A stored value is passed through unchecked; only a missing key falls back to "#007AFF".
        upstream.collect { prefs ->
            collector.emit(prefs[SettingsStore.Keys.FOLLOW_TRAIL_COLOR_HEX] ?: "#007AFF")
        }
    }
}
