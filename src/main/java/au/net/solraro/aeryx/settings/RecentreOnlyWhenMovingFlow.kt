/*
 * Exposes a Preferences flow as a Boolean flow by wrapping each caller's collector in
 * RecentreOnlyWhenMovingCollector and collecting upstream through it, emitting once per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentreOnlyWhenMovingFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) =
        upstream.collect(RecentreOnlyWhenMovingCollector(collector))
}
