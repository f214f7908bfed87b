package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Search sheet content: results are searched near the map's own
 * location, and the chosen result is routed straight through
 * `startTrip`. The sheet dismisses on selection. */
@Composable
internal fun ColumnScope.MapSearchSheet(
  vm: AeryxViewModel,
  mapSelfLocation: Location?,
  scope: CoroutineScope,
  // Set to `false` once the user picks a result, which closes the sheet.
  showSearch: MutableState<Boolean>,
) {
  // Keyed on scope and vm only, so a new showSearch state object is not picked up until one of
  // those changes.
  val onSelect = remember(scope, vm) {
    { result: GeocodingResult -> onSearchResult(scope, vm, showSearch, result) }
  }
  SearchScreen(
    vm = vm,
    near = mapSelfLocation,
    onSelect = onSelect,
  )
}

internal fun onSearchResult(scope: CoroutineScope, vm: AeryxViewModel, showSearch: MutableState<Boolean>, result: GeocodingResult) {
  // The trip starts in the caller's scope, so it keeps running after the sheet closes.
  scope.launch { startTripFromResult(vm, result) }
  // The sheet is hidden at once, without waiting for the launched trip to finish.
  showSearch.value = false
}
