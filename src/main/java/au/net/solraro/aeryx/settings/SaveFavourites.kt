/*
 * Stores the favourites list as JSON under FAVOURITES_JSON, overwriting the whole previous list.
 */
package au.net.solraro.aeryx.settings

import au.net.solraro.aeryx.model.FavouritePlace
import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveFavourites(updated: List<FavouritePlace>) {
    set(SettingsStore.Keys.FAVOURITES_JSON, FavouritePlace.listToJSON(updated))
}
