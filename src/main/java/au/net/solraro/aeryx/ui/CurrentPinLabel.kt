package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Static field label with no state; input and checks happen outside this function.
 */
@Composable
internal fun CurrentPinLabel() {
    Text("Current PIN")
}
