/*
 * Shows the fixed text "Open Admin…" from a composable that takes a RowScope.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class OpenAdminLabel {
    companion object {
        @JvmField
        val INSTANCE = OpenAdminLabel()
    }

    @Composable
    fun invoke(buttonScope: RowScope) {
        Text("Open Admin\u2026")
    }
}
