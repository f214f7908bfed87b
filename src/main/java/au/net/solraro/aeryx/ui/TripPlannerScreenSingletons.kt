package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object TripPlannerScreenSingletons {

    /**
     * Each lambda is wrapped with a fixed key so its identity stays stable across recompositions.
     */
    val lambda1: @Composable () -> Unit = { ComposableSingletonsTripPlannerScreenKt1() }

    val lambda2: @Composable () -> Unit = { ComposableSingletonsTripPlannerScreenKt2() }

    val lambda3: @Composable RowScope.() -> Unit = { ComposableSingletonsTripPlannerScreenKt3() }

    val lambda4: @Composable () -> Unit = { ComposableSingletonsTripPlannerScreenKt4() }

    /** "Move down" icon. */
    val lambda5: @Composable () -> Unit = TripPlannerLambda5

    /** "Remove stop" icon. */
    val lambda6: @Composable () -> Unit = TripPlannerLambda6

    /** OutlinedButton content with the "End Trip" text. */
    val lambda7: @Composable RowScope.() -> Unit = TripPlannerLambda7
}
