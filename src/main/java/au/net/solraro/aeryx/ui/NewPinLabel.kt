package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static field label; it does not compare the entry with the confirmation field.
 */
@Composable
internal fun NewPinLabel() {
    // No style is passed, so the text follows the LocalTextStyle where it is placed.
    Text("New PIN")
}
