package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static title text; it shows the same wording every time it is drawn.
 */
@Composable
internal fun ChangePinTitle() {
    // It is reached through changePinTitle, as a plain slot without a receiver.
    Text("Change Admin PIN")
}
