package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Cancel button label
internal object JoinGroupCancelLabel {
    val content: @Composable RowScope.() -> Unit = {
        // This is another independent "Cancel" copy. It must be edited separately from the other
        // cancel labels.
        Text("Cancel")
    }
}
