/*
 * Supplies a composable drawing the auto-mirrored filled Send icon, which flips in right-to-left
 * layouts, with "Send" as its content description.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object SendMessageIcon {
    val content: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
    }
}
