/*
 * Renders the lazy-list row for a saved favourite place at an index. It converts the place to a
 * GeocodingResult and re-checks it against the observed favourites list. ResultRow gets two
 * remembered actions: one toggles the favourite for that result, and one removes the entry by its
 * position.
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

internal class IndexedFavouriteItem(
    private val items: List<FavouritePlace>,
    private val selfPt: GeoPoint?,
    private val onSelect: (GeocodingResult) -> Unit,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val favourites: State<List<FavouritePlace>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val result = items[index].asGeocodingResult
        val isFavorite = favourites.value.any { it.matches(result) }
        val onSelectResult = remember(scope, vm, result) {
            ToggleFavouriteClick(
                result = result,
                scope = scope,
                vm = vm
            )
        }
        // Keyed on index rather than on the result, so this action is rebuilt only when the
        // position changes, not when a different place moves into it.
        val onToggleFavouriteAction = remember(scope, vm, index) {
            RemoveRecentAction(
                scope = scope,
                vm = vm,
                index = index
            )
        }
        ResultRow(
            result,
            selfPt,
            onSelect,
            isFavorite,
            onSelectResult,
            onToggleFavouriteAction
        )
    }
}
