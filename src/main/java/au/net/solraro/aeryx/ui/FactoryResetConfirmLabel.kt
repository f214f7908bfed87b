package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/* compiled from: SettingsScreen.kt */
internal class FactoryResetConfirmLabel {
    companion object {
        @JvmField
        val INSTANCE = FactoryResetConfirmLabel()
    }

    /**
     * Unlike the other labels here, the colour is read at composition, so a theme change recolours
     * this text.
     */
    @Composable
    fun invoke(buttonScope: RowScope) {
        // Text colour comes from the theme's colour scheme read through the composition local
        Text("Reset", color = MaterialTheme.colorScheme.error)
    }
}
