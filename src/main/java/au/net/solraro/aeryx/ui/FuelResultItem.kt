/*
 * Composes one row of a lazy result list from items[index], which throws for an index outside the
 * list. isFavourite is true when any favourite matches the result, and favourites are read from
 * State, so changes to them trigger recomposition.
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

internal class FuelResultItem(
    private val items: List<GeocodingResult>,
    private val selfPt: GeoPoint,
    private val onSelect: (GeocodingResult) -> Unit,
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val favourites: State<List<FavouritePlace>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val result = items[index]
        val isFavourite = favourites.value.any { it.matches(result) }
        // Built once per scope, vm and result, so ResultRow gets the same action on each
        // recomposition.
        val onToggle = remember(this.scope, vm, result) {
            ToggleFavouriteAction(result, this.scope, vm)
        }
        ResultRow(result, selfPt, onSelect, isFavourite, onToggle)
    }
}
