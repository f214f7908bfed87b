package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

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
