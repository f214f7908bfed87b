/*
 * Saves only the kept recent places; any entry missing from kept is gone from storage.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.FavouritePlace

internal suspend fun MutablePreferences.removeRecents(kept: List<FavouritePlace>) {
    this[SettingsStore.Keys.RECENTS_JSON] = FavouritePlace.listToJSON(kept)
}
