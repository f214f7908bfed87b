package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Held as a composable lambda value, so it can be passed straight into an icon slot.
 */
internal val MoveStopDownIcon: @Composable () -> Unit = {
    // The arrow icon is built on first use and cached.
    // Draws the icon with "Move down" as its content description.
    Icon(Icons.Filled.KeyboardArrowDown, "Move down")
}
