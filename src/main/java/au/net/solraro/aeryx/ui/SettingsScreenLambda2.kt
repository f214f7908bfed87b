package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class SettingsScreenLambda2 {
    /**
     * One shared instance serves every caller, since the class holds no state to separate.
     */
    companion object {
        @JvmField
        val INSTANCE = SettingsScreenLambda2()
    }

    @Composable
    fun invoke() {
        Text("Track on Map")
    }
}
