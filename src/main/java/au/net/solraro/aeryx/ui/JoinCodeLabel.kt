package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Join code label
internal object JoinCodeLabel {
    val content: @Composable () -> Unit = {
        // The label has no parameters, so the output depends only on the composer passed through.
        Text("Join code")
    }
}
