/*
 * Draws the filled upward keyboard-arrow Material icon, which accessibility services announce as
 * "Move up".
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

@Composable
internal fun MoveStopUpIcon() {
    Icon(Icons.Filled.KeyboardArrowUp, contentDescription = "Move up")
}
