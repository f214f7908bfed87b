/*
 * Parses the module names JSON object from each preferences snapshot into a map from unsigned id
 * to name, then emits it downstream.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

internal class ModuleNamesCollector(
    private val collector: FlowCollector<Map<UInt, String>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val encoded = value[SettingsStore.Keys.MODULE_NAMES_JSON]
        val decoded = if (encoded == null) {
            emptyMap()
        } else {
            // For example, {"3":"A","x":"B"} emits an empty map rather than {3u="A"}, because
            // toUInt throws on "x" inside this block.
            runCatching {
                val obj = JSONObject(encoded)
                obj.keys().asSequence().associate { key ->
                    key.toUInt() to obj.getString(key)
                }
            }.getOrDefault(emptyMap())
        }
        collector.emit(decoded)
    }
}
