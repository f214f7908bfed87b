/*
 * Maps a flow of preference snapshots to a flow of group names by passing upstream a collector
 * that translates each snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MyGroupNameFlow(
    private val upstream: Flow<Preferences>,
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        // Each collect call starts a new upstream collection, so every collector gets its own
        // translation.
        upstream.collect(
            MyGroupNameFlowCollector(
                collector
            )
        )
    }
}
