/*
 * Supplies a composable drawing the auto-mirrored filled back arrow, which flips to point right in
 * right-to-left layouts, described as "Back" for accessibility.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object MessagesBackIcon {
    val content: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
