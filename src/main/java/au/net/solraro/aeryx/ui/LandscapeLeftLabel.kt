package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Landscape left label
internal object LandscapeLeftLabel {
    val content: @Composable () -> Unit = {
        // The label is a fixed literal with no captured state, so one object instance serves every
        // use.
        Text("Landscape left")
    }
}
