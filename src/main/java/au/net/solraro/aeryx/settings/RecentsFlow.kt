/*
 * Exposes the stored recent places as a flow of lists. Each upstream preference snapshot goes
 * through a RecentsFlowCollector, which emits one list per snapshot.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import au.net.solraro.aeryx.model.FavouritePlace
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class RecentsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<FavouritePlace>> {
    override suspend fun collect(collector: FlowCollector<List<FavouritePlace>>) {
        upstream.collect(
            RecentsFlowCollector(
                collector
            )
        )
    }
}
