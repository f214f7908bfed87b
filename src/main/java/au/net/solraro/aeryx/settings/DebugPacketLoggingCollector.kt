/*
 * Turns each preferences snapshot into the debug packet logging flag for the wrapped collector,
 * reading an unset key as false.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class DebugPacketLoggingCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.Keys.DEBUG_PACKET_LOGGING] ?: false)
    }
}
