/*
 * Shows the fixed word "Group" from a composable that takes no arguments.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class GroupPickerLabel {
    companion object {
        @JvmField
        val INSTANCE = GroupPickerLabel()
    }

    @Composable
    fun invoke() {
        // Style and colour come from the surrounding composition locals.
        Text("Group")
    }
}
