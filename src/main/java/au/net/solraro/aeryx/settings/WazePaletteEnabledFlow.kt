/*
 * Emits the stored Waze palette toggle for each Preferences snapshot from upstream, reading false
 * whenever the key is absent.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WazePaletteEnabledFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect { prefs ->
            collector.emit(prefs[SettingsStore.Keys.WAZE_PALETTE_ENABLED] ?: false)
        }
    }
}
