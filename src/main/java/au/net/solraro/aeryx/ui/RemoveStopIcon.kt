/*
 * Stores one composable lambda that draws the filled remove-circle icon, described as "Remove
 * stop".
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.RemoveCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * TripPlannerScreenSingletons.removeStopIcon refers to this same lambda instance.
 */
internal val RemoveStopIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.RemoveCircle, "Remove stop")
}
