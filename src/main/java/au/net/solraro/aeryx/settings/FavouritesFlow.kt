/*
 * Adapts a preference-snapshot flow into a favourite-place list flow; each collect call subscribes
 * upstream afresh and decodes every snapshot via FavouritesFlowCollector.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.FavouritePlace
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class FavouritesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<List<FavouritePlace>> {
    override suspend fun collect(collector: FlowCollector<List<FavouritePlace>>) {
        upstream.collect(FavouritesFlowCollector(collector))
    }
}
