package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Module display names decoded from [SettingsStore.Keys.MODULE_NAMES_JSON].
 * The JSON object's keys are unsigned integer ids. A missing blob, corrupt
 * JSON or any entry that fails to parse folds to an empty map.
 */
internal class ModuleNamesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Map<UInt, String>> {
    override suspend fun collect(collector: FlowCollector<Map<UInt, String>>) {
        upstream.collect(ModuleNamesCollector(collector))
    }
}
