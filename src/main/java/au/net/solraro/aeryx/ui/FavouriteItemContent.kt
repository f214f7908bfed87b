/*
 * Renders one favourite's chip, picked by position, and turns a click into that place being passed
 * to onSelect as a geocoding result.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.routing.GeocodingResult

// One chip of the favourites row; clicking it selects that place.
class FavouriteItemContent(
    private val items: List<FavouritePlace>,
    private val onSelect: (GeocodingResult) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val place = items[index]
    // Remembered per onSelect and place, so the click action is rebuilt only when one of them
    // changes.
    val onClick = remember(onSelect, place) { FavouriteClickAction(onSelect, place) }
    FavouriteChip(place = place, onClick = onClick)
  }
}
