/*
 * Shows the favourites as a horizontally scrolling lazy row, itself one item of an enclosing lazy
 * list, with 16 dp between chips and 8 dp below. Each position is keyed by its place's id and
 * drawn by FavouriteItemContent, which sends clicks to onSelect.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.routing.GeocodingResult

// Horizontal row of favourite places, keyed by place id.
internal class FavouriteRowContent(
    private val favourites: State<List<FavouritePlace>>,
    private val onSelect: (GeocodingResult) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    LazyRow(
        modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      // Reading the state here ties the row to the current favourites. The same list snapshot
      // feeds the count, keys, content types and item content, so they all agree. An empty list
      // shows no chips.
      val favouriteItems = favourites.value
      items(
          count = favouriteItems.size,
          key = ItemKeyLookup({ (it as FavouritePlace).id }, favouriteItems),
          contentType = ItemContentTypeLookup(NullItemKey, favouriteItems),
          itemContent = { FavouriteItemContent(favouriteItems, onSelect)(this, it) },
      )
    }
  }
}
