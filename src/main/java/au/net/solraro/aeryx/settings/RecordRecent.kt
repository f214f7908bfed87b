/*
 * Replaces the stored recents with the full updated list, so the caller decides their order and
 * count.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.MutablePreferences
import au.net.solraro.aeryx.model.FavouritePlace

internal suspend fun MutablePreferences.recordRecent(updated: List<FavouritePlace>) {
    this[SettingsStore.Keys.RECENTS_JSON] = FavouritePlace.listToJSON(updated)
}
