/*
 * Each collect call re-collects the upstream preferences through a fresh
 * DebugPacketLoggingCollector, so every snapshot yields one Boolean, even when only other keys
 * changed.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class DebugPacketLoggingFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(DebugPacketLoggingCollector(collector))
    }
}
