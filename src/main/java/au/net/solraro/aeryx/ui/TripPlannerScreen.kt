package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import au.net.solraro.aeryx.model.Waypoint
import au.net.solraro.aeryx.routing.GeocodingResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The trip's stops in order, each with move up, move down and remove; "Add Stop" searches near
 * [location] and adds the chosen place; "End Trip" clears the trip and closes.
 */
@Composable
fun TripPlannerScreen(model: AeryxViewModel, location: Location, onClose: () -> Unit) {
    // Starts as an empty list, so the screen draws with no stops until settings emit their first
    // value.
    val waypoints by model.settings.waypoints.collectAsState(initial = emptyList())
    val scope = rememberCoroutineScope()
    // Held with remember, not rememberSaveable, so the search closes again if this screen is
    // recreated.
    val showSearch = remember { mutableStateOf(false) }

    if (showSearch.value) {
        SearchScreen(
            vm = model,
            near = location,
            onSelect = LocationSelectionHandler(model, 3, scope, showSearch) as (GeocodingResult) -> Unit,
        )
        // Returning here shows the search in place of the planner, never both; clearing showSearch
        // brings the planner back.
        return
    }
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose, content = TripPlannerScreenSingletons.backIcon)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { showSearch.value = true }, content = TripPlannerScreenSingletons.addStopIcon)
        }
        // Each row's buttons capture the index from this composition; when the list changes,
        // recomposition binds the new positions.
        waypoints.forEachIndexed { index, waypoint ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(waypoint.name, Modifier.weight(1f))
                IconButton(onClick = MapTripPlannerSupplier(scope, model, index, 1) as () -> Unit, content = TripPlannerScreenSingletons.moveStopUpIcon)
                IconButton(onClick = MapTripPlannerSupplier(scope, model, index, 2) as () -> Unit, content = TripPlannerScreenSingletons.moveStopDownIcon)
                IconButton(onClick = MapTripPlannerSupplier(scope, model, index, 3) as () -> Unit, content = TripPlannerScreenSingletons.removeStopIcon)
            }
        }
        Row(Modifier.padding(vertical = 8.dp)) {
            OutlinedButton(onClick = { showSearch.value = true }, content = TripPlannerScreenSingletons.addStopLabel)
            Spacer(Modifier.weight(1f))
            OutlinedButton(onClick = MultiActionSupplier(scope, onClose, model) as () -> Unit, content = TripPlannerScreenSingletons.endTripLabel)
        }
    }
}

/** Moves the stop at [index] one place earlier; the first stays where it is. */
fun moveWaypointUp(scope: CoroutineScope, vm: AeryxViewModel, index: Int): Any? =
    scope.launch { vm.settings.moveWaypoint(index, index - 1) }

/** Moves the stop at [index] one place later; the last stays where it is. */
fun moveWaypointDown(scope: CoroutineScope, vm: AeryxViewModel, index: Int): Any? =
    scope.launch { vm.settings.moveWaypoint(index, index + 1) }

/**
 * removeWaypoints takes a set of indices, so the single position is wrapped in one.
 */
fun removeWaypoint(scope: CoroutineScope, vm: AeryxViewModel, index: Int): Any? =
    scope.launch { vm.settings.removeWaypoints(setOf(index)) }

/**
 * "End Trip": clears the trip and closes the planner at once, without waiting for the clear. The clear
 * runs in the view model's scope: the sheet's own scope ends as it closes and would cancel it.
 */
fun clearTripAndDismiss(scope: CoroutineScope, onDismiss: () -> Unit, vm: AeryxViewModel): Any? {
    vm.viewModelScope.launch { clearActiveTrip(vm) }
    onDismiss()
    return Unit
}

/**
 * The search's choice becomes the trip's last stop, with the steps of startTripFromResult, and the
 * search closes.
 */
fun selectGeocodingResult(scope: CoroutineScope, vm: AeryxViewModel, showSearch: MutableState<Boolean>, result: GeocodingResult): Any? {
    // The three steps run in order in one coroutine, so the stop is saved before the recent entry
    // is recorded.
    scope.launch {
        vm.settings.addWaypoint(Waypoint.of(result))
        vm.settings.setFollowTargetID(null)
        vm.settings.recordRecent(result)
    }
    // Set outside the coroutine, so the search closes at once, before the stop is saved.
    showSearch.value = false
    return Unit
}
