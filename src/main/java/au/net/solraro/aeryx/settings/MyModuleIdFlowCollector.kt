package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class MyModuleIdFlowCollector<T : Preferences?>(
    private val downstream: FlowCollector<UInt?>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val preferences = value!!
        // A missing key falls back to -1, so an unset id emits null rather than zero.
        val raw = preferences[SettingsStore.Keys.MY_MODULE_ID] ?: -1L
        // Negative values map to null; non-negative longs are narrowed with toUInt.
        downstream.emit(if (raw < 0) null else raw.toUInt())
    }
}
