/*
 * Shows the trip planner for the location given at construction and closes it by clearing the
 * shared showTripPlanner flag when the planner calls its hide callback.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Trip planner sheet
internal class TripPlannerSheet(
    val model: AeryxViewModel,
    val location: Location,
    val showTripPlanner: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The lambda is remembered so recompositions pass the same hide callback instead of a new
        // one.
        val hide = remember { { hideTripPlanner() } }
        TripPlannerScreen(model, location, hide)
    }

    private fun hideTripPlanner() {
        this@TripPlannerSheet.showTripPlanner.value = false
    }
}
