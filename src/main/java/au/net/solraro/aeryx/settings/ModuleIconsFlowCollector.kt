/*
 * Decodes a JSON object stored in preferences into a map from unsigned keys to byte-sized icon
 * values, emitting one map per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONObject

class ModuleIconsFlowCollector(
    private val downstream: FlowCollector<Map<UInt, UByte>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val encoded = value[SettingsStore.Keys.MODULE_ICONS_JSON]
        // A missing or unparsable JSON value yields an empty map.
        val parsed = encoded?.let { json ->
            runCatching {
                val obj = JSONObject(json)
                buildMap<UInt, UByte> {
                    // A key that is not an unsigned integer, or a value getInt cannot read,
                    // throws. That discards the whole map, not just the entry. Values are
                    // truncated to a byte, so 300 becomes 44u.
                    obj.keys().forEach { key ->
                        put(key.toUInt(), obj.getInt(key).toUByte())
                    }
                }
            }.getOrNull()
        } ?: emptyMap()
        downstream.emit(parsed)
    }
}
