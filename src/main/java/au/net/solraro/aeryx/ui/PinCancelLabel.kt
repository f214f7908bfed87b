package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cancel button label
internal object PinCancelLabel {
    /**
     * The RowScope receiver lets this lambda fill a Material button's content slot directly.
     */
    val content: @Composable RowScope.() -> Unit = {
        // This is a separate "Cancel" copy. Changing it leaves the other cancel labels as they
        // are.
        Text("Cancel")
    }
}
