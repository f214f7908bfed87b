package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Unlock button label
internal object PinUnlockLabel {
    /**
     * Typed as a RowScope lambda, which is the type a Material button's content parameter expects.
     */
    val content: @Composable RowScope.() -> Unit = {
        // Only the string differs from the sibling labels. All other Text arguments are the same
        // constants.
        Text("Unlock")
    }
}
