package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal object HelpSheetContent {
    /**
     * Column-scoped content that shows HelpScreen. The scope argument only supplies the receiver
     * and is not read.
     */
    @Composable
    fun invoke(helpSheet: ColumnScope) {
        HelpScreen()
    }
}
