package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Join button label
internal object JoinGroupConfirmLabel {
    val content: @Composable RowScope.() -> Unit = {
        // The RowScope parameter is accepted but unused. Only the literal "Join" and the composer
        // reach Text.
        Text("Join")
    }
}
