/*
 * Shows the fixed phrase "Track on Map" from a composable that takes no arguments.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class TrackOnMapLabel {
    companion object {
        @JvmField
        val INSTANCE = TrackOnMapLabel()
    }

    @Composable
    fun invoke() {
        // The text is a literal and reads no state.
        Text("Track on Map")
    }
}
