/*
 * Shows the fixed word "Forget" from a composable that takes a RowScope.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class ForgetMemberLabel {
    companion object {
        @JvmField
        val INSTANCE = ForgetMemberLabel()
    }

    @Composable
    fun invoke(buttonScope: RowScope) {
        // This is the same string as ForgetConfirmLabel, so changing one does not change the
        // other.
        Text("Forget")
    }
}
