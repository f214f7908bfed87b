/*
 * Converts each preferences snapshot to a ScreenOrientationMode by passing the stored string,
 * possibly null, to fromStorageKey, which must supply a mode for unset keys.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ScreenOrientationCollector(
    private val collector: FlowCollector<ScreenOrientationMode>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val mode = ScreenOrientationMode.fromStorageKey(value[SettingsStore.Keys.SCREEN_ORIENTATION])
        collector.emit(mode)
    }
}
