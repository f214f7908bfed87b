package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * A RowScope receiver means it can only be called inside row-scoped content, such as a button.
 */
@Composable
internal fun RowScope.ChangePinConfirmLabel() {
    // It is reached through changePinConfirmLabel, which is passed where a RowScope slot is
    // expected.
    Text("Change")
}
