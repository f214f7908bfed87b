/*
 * Wraps a preference-snapshot flow so each collector receives the FOLLOW_TARGET_ID value as a
 * nullable UInt, via FollowTargetIdFlowCollector.
 */
package au.net.solraro.aeryx.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class FollowTargetIdFlow(
    private val upstream: Flow<Preferences>,
) : Flow<UInt?> {
    override suspend fun collect(collector: FlowCollector<UInt?>) {
        upstream.collect(FollowTargetIdFlowCollector(collector))
    }
}
