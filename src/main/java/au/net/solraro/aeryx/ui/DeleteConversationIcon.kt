/*
 * Supplies a composable drawing the Material filled Delete icon, with "Delete conversation" as the
 * content description that screen readers announce.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object DeleteConversationIcon {
    val content: @Composable () -> Unit = {
        Icon(imageVector = Icons.Default.Delete, contentDescription = "Delete conversation")
    }
}
