/*
 * Holds fixed composable lambdas for the distress screen: an Active header for a lazy list, the
 * label for the optional message field, and the contents of the cancel and send buttons. Because
 * they are object values, each call site reuses one instance across recompositions.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDistressScreen {
    /**
     * The LazyItemScope receiver means this runs as lazy list item content, and the bottom padding
     * separates it from the rows below.
     */
    val activeHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Active",
            modifier = Modifier.padding(bottom = 8.dp),
            style = MaterialTheme.typography.labelLarge,
        )
    }
    val sosMessageLabel: @Composable () -> Unit = { Text(text = "What's happening? (optional)") }
    val cancelSosLabel: @Composable RowScope.() -> Unit = { Text(text = "Cancel") }
    /**
     * The icon has no content description because the Send SOS text beside it already names the
     * action.
     */
    val sendSosLabel: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Filled.Warning, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text = "Send SOS", style = MaterialTheme.typography.titleSmall)
    }
}
