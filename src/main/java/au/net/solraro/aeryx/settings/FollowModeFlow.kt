/*
 * Exposes stored preferences as a stream of follow modes. Collecting it collects the upstream and
 * converts each emission through FollowModeFlowCollector.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class FollowModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<FollowMode> {
    override suspend fun collect(collector: FlowCollector<FollowMode>) {
        upstream.collect(FollowModeFlowCollector(collector))
    }
}
