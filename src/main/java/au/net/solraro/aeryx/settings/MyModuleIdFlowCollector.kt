/*
 * Emits each snapshot's MY_MODULE_ID as a UInt.
 */
package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class MyModuleIdFlowCollector(
    private val downstream: FlowCollector<UInt?>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key becomes -1 and emits null, as does any negative value; a stored 42 emits
        // 42u.
        val raw = value[SettingsStore.Keys.MY_MODULE_ID] ?: -1L
        downstream.emit(if (raw < 0) null else raw.toUInt())
    }
}
