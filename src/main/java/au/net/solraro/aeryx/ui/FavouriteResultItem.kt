/*
 * Renders the lazy-list row for the geocoding result at an index. It flags the row as a favourite
 * when any saved place matches it, and passes ResultRow a remembered toggle handler.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.model.FavouritePlace
import au.net.solraro.aeryx.model.GeoPoint
import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope

internal class FavouriteResultItem(
    private val items: List<GeocodingResult>,
    private val selfPt: GeoPoint?,
    private val onSelect: (GeocodingResult) -> Unit,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val favourites: State<List<FavouritePlace>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val result = items[index]
        // Reading favourites.value during composition subscribes this row to the State, so it
        // recomposes when the list changes. An empty list yields false.
        val isFavorite = favourites.value.any { it.matches(result) }
        // Keyed on scope, vm and result, so recompositions reuse one handler until any of these
        // changes.
        val onSelectResult = remember(scope, vm, result) {
            ToggleFavouriteClick(
                result = result,
                scope = scope,
                vm = vm
            )
        }
        ResultRow(
            result,
            selfPt,
            onSelect,
            isFavorite,
            onSelectResult
        )
    }
}
