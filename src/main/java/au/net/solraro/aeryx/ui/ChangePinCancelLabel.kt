package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Takes a RowScope receiver, so it can only be used inside row content like a button.
 */
@Composable
internal fun RowScope.ChangePinCancelLabel() {
    // This is a separate "Cancel" literal, so editing it changes only this label.
    Text("Cancel")
}
