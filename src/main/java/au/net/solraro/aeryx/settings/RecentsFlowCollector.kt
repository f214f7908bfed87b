/*
 * Decodes the recents JSON in each preference snapshot into a list of places and emits that list
 * downstream.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import au.net.solraro.aeryx.model.FavouritePlace
import kotlinx.coroutines.flow.FlowCollector

internal class RecentsFlowCollector(
    private val downstream: FlowCollector<List<FavouritePlace>>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val s = value[SettingsStore.Keys.RECENTS_JSON]
        // An absent key gives an empty list without calling the JSON decoder.
        val list = if (s == null) emptyList() else FavouritePlace.listFromJSON(s)
        downstream.emit(list)
    }
}
