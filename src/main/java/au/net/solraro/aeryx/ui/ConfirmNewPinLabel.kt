package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static label only; the match against the new PIN is not checked here.
 */
@Composable
internal fun ConfirmNewPinLabel() {
    // It is reached through confirmNewPinLabel, as a plain slot without a receiver.
    Text("Confirm New PIN")
}
