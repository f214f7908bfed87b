/*
 * Shows a fixed explanatory sentence from a composable that takes no arguments.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class ForgetModuleText {
    companion object {
        @JvmField
        val INSTANCE = ForgetModuleText()
    }

    @Composable
    fun invoke() {
        Text("This only stops tracking it on this phone \u2014 it doesn't revoke its access to the group. It reappears if heard live again.")
    }
}
