package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Retry label for an outlined button
internal object RetryDownloadLabel {
    /**
     * The RowScope receiver lets this lambda be passed as a button's content unchanged.
     */
    val content: @Composable RowScope.() -> Unit = {
        // Only the label string differs between these button labels. The other arguments are the
        // same fixed values in each one, so change them in every copy together.
        Text("Retry")
    }
}
