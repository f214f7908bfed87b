/*
 * Maps each snapshot's FOLLOW_TARGET_ID Long to a UInt, or null when unset, and emits it.
 */
package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class FollowTargetIdFlowCollector(
    private val downstream: FlowCollector<UInt?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key reads as -1, which becomes null.
        val raw = value[SettingsStore.Keys.FOLLOW_TARGET_ID] ?: -1L
        // Any negative stored value, such as -5, also emits null.
        downstream.emit(if (raw < 0) null else raw.toUInt())
    }
}
