/*
 * Holds fixed composable lambdas for map screen icons, button contents and card close buttons.
 * Receivers vary with the slot each one fills: none, BoxScope or RowScope. Colours are fixed
 * inside each lambda: a hard-coded red, white, or the theme's onSurface at reduced alpha.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shared, allocation-free composable lambdas for the map screen.
 */
internal object ComposableSingletonsMapScreen {
    /**
     * The 10 dp padding adds space around the icon, and its red tint is fixed rather than taken
     * from the theme.
     */
    val distressIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Warning, contentDescription = "Distress", modifier = Modifier.padding(10.dp), tint = Color(0xFFFF3B30))
    }
    val stopRespondingLabel: @Composable () -> Unit = {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The description is null because the text beside it carries the meaning, and the Row
            // centres both vertically.
            Icon(imageVector = Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(12.dp), tint = Color.White)
            Text(text = "Responding — Stop", color = Color.White, style = MaterialTheme.typography.labelSmall)
        }
    }
    /**
     * White at 70% alpha makes this icon dimmer than the fully white responding label.
     */
    val cancelTripIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Cancel trip", modifier = Modifier.size(20.dp), tint = Color.White.copy(alpha = 0.7f))
    }
    /**
     * The tint follows the theme's onSurface colour at 0.6 alpha, so it changes with the colour
     * scheme.
     */
    val peersIcon: @Composable BoxScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.People, contentDescription = "Peers", modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
    }
    /**
     * Same content as closePeerCardIcon but kept as a separate instance.
     */
    val closePinCardIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }
    /**
     * The RowScope receiver fits a Material button's content slot.
     */
    val showOnMapLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Show on map", fontWeight = FontWeight.Bold)
    }
    /**
     * Identical to closePinCardIcon, so a change to one does not carry over to the other.
     */
    val closePeerCardIcon: @Composable () -> Unit = {
        Icon(imageVector = Icons.Filled.Close, contentDescription = "Close", tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
    }
}
