/*
 * Holds a join code and a context, and when invoked as a composable shows a Share button that
 * sends the code as plain text.
 */
package au.net.solraro.aeryx.ui

import android.content.Intent
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class ShareJoinCodeButton(
    private val code: String,
    private val context: android.content.Context,
) {
    @Composable
    operator fun invoke() {
        TextButton(
            onClick = {
                val intent =
                    Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, code)
                    }
                context.startActivity(Intent.createChooser(intent, null))
            },
        ) {
            Text("Share")
        }
    }
}
