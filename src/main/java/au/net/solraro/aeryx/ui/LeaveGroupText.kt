/*
 * Shows a fixed two-sentence notice from a composable that takes no arguments.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class LeaveGroupText {
    companion object {
        @JvmField
        val INSTANCE = LeaveGroupText()
    }

    @Composable
    fun invoke() {
        // The apostrophes sit inside a double-quoted literal, so they need no escaping.
        Text("You'll stop seeing this group's traffic and it'll stop seeing yours. You can rejoin later with the same join code.")
    }
}
