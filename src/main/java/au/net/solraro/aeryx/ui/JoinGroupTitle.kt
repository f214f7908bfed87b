package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Join Group title
internal object JoinGroupTitle {
    val content: @Composable () -> Unit = {
        // The title is a fixed literal. Every argument except the composer is constant.
        Text("Join Group")
    }
}
