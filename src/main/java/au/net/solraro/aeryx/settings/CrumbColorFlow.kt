package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactive flow for the crumb colour hex string. Defaults to `#FF9500`
 * when no pref is present.
 */
internal class CrumbColorFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Emits for every preferences update; only a missing key uses the default, never an
        // invalid hex string.
        upstream.collect { collector.emit(it[SettingsStore.Keys.CRUMB_COLOR_HEX] ?: "#FF9500") }
    }
}
