package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray

/**
 * Decodes the persisted `MY_DEVICE_IDS_JSON` array of id strings. Emits an
 * empty list when the pref is unset or cannot be parsed.
 */
internal class MyDeviceIdsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<UInt>> {
    override suspend fun collect(collector: FlowCollector<List<UInt>>) {
        upstream.collect { prefs ->
            val encoded = prefs[SettingsStore.Keys.MY_DEVICE_IDS_JSON]
            val ids: List<UInt> = encoded?.let {
                // Any bad element (non-string, negative or out-of-range id) fails the whole array,
                // so the result is empty rather than partial.
                runCatching {
                    val array = JSONArray(it)
                    buildList {
                        for (i in 0 until array.length()) {
                            // Ids are stored as strings because they span the full UInt range,
                            // e.g. "4294967295".
                            add(array.getString(i).toUInt())
                        }
                    }
                }.getOrNull()
            } ?: emptyList()
            collector.emit(ids)
        }
    }
}
