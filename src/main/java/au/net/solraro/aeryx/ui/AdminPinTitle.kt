package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static label with no parameters or state, so recomposition always draws the same text.
 */
@Composable
internal fun AdminPinTitle() {
    // It is reached through adminPinTitle in ComposableSingletonsSettingsScreen, as a plain slot
    // without a receiver.
    Text("Admin PIN")
}
