/*
 * Decodes each preference snapshot into one favourites list and forwards it downstream.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.FavouritePlace
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

internal class FavouritesFlowCollector(
    private val downstream: FlowCollector<List<FavouritePlace>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val raw = value[SettingsStore.Keys.FAVOURITES_JSON]
        // A missing key emits an empty list without calling the decoder.
        downstream.emit(if (raw == null) emptyList() else FavouritePlace.listFromJSON(raw))
    }
}
