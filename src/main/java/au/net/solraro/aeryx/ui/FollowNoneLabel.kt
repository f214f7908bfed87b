package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static option label; what choosing "None" means is decided outside this function.
 */
@Composable
internal fun FollowNoneLabel() {
    Text("None")
}
