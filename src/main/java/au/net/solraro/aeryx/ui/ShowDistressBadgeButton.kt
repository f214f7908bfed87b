/*
 * Draws a slightly translucent circular surface holding the given icon; tapping it sets
 * showDistress to true, the flag selectSignal clears when it closes the distress sheet.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.ShowDistressBadgeButton(
    showDistress: MutableState<Boolean>,
    icon: @Composable () -> Unit,
) {
    Surface(
        onClick = remember { { showDistress.value = true } },
        shape = CircleShape,
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.92f),
        tonalElevation = 3.dp,
        content = icon,
    )
}
