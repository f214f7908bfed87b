package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object TripPlannerScreenSingletons {

    /**
     * Each lambda is wrapped with a fixed key so its identity stays stable across recompositions.
     */
    val lambda1: @Composable () -> Unit = { TripPlannerBackIcon() }

    val lambda2: @Composable () -> Unit = { AddStopIcon() }

    val lambda3: @Composable RowScope.() -> Unit = { AddStopLabel() }

    val lambda4: @Composable () -> Unit = { MoveStopUpIcon() }

    /** "Move down" icon. */
    val lambda5: @Composable () -> Unit = MoveStopDownIcon

    /** "Remove stop" icon. */
    val lambda6: @Composable () -> Unit = RemoveStopIcon

    /** OutlinedButton content with the "End Trip" text. */
    val lambda7: @Composable RowScope.() -> Unit = EndTripLabel
}
