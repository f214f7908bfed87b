/*
 * Shows the fixed word "Close" from a composable that takes a RowScope.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class RenameModuleCloseLabel {
    companion object {
        @JvmField
        val INSTANCE = RenameModuleCloseLabel()
    }

    @Composable
    fun invoke(buttonScope: RowScope) {
        // No colour or style is passed, so both come from the surrounding composition locals.
        Text("Close")
    }
}
