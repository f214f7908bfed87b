package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object TripPlannerScreenSingletons {

    /**
     * Each lambda is made once, so its identity stays stable across recompositions.
     */
    val backIcon: @Composable () -> Unit = { TripPlannerBackIcon() }

    val addStopIcon: @Composable () -> Unit = { AddStopIcon() }

    val addStopLabel: @Composable RowScope.() -> Unit = { AddStopLabel() }

    val moveStopUpIcon: @Composable () -> Unit = { MoveStopUpIcon() }

    /** "Move down" icon. */
    val moveStopDownIcon: @Composable () -> Unit = MoveStopDownIcon

    /** "Remove stop" icon. */
    val removeStopIcon: @Composable () -> Unit = RemoveStopIcon

    /** OutlinedButton content with the "End Trip" text. */
    val endTripLabel: @Composable RowScope.() -> Unit = EndTripLabel
}
