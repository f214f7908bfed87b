package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each preferences snapshot to the group name, one emission per upstream emission.
 */
internal class SettingsStoreSpecialInlinedMap1(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(
            SettingsStoreSpecialInlinedMap12(
                collector
            )
        )
    }
}
