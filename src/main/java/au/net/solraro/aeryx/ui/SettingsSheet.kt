/*
 * Shows the settings screen in a column and closes it by setting the shared showSettings flag to
 * false when the screen calls back.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Settings sheet
internal class SettingsSheet(
    val model: AeryxViewModel,
    val showSettings: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // remember keeps one lambda across recompositions, so the screen receives the same
        // callback each time.
        val hide = remember { { hideSettings() } }
        SettingsScreen(model, hide)
    }

    private fun hideSettings() {
        this@SettingsSheet.showSettings.value = false
    }
}
