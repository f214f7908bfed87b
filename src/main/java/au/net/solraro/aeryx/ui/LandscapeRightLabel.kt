package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static option label; picking and applying the orientation happen outside this function.
 */
@Composable
internal fun LandscapeRightLabel() {
    Text("Landscape right")
}
