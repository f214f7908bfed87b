package au.net.solraro.aeryx.ui

import androidx.compose.runtime.Composable
import f0.Text
import r.RowScope

/* compiled from: SettingsScreen.kt */
internal class SettingsScreenLambda16 {
    companion object {
        @JvmField
        val INSTANCE = SettingsScreenLambda16()
    }

    /**
     * Same label as another class, but a separate instance, so each renders independently.
     */
    @Composable
    fun invoke(buttonScope: RowScope) {
        Text("Forget")
    }
}
