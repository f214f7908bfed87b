/*
 * Provides the confirm button of a PIN dialog. The button is enabled only when exactly four
 * characters have been entered. Pressing it sends onResult whether the entered text matches
 * correctPin.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PinDialogContent(
    private val onResult: (Boolean) -> Unit,
    private val correctPin: String,
    private val entered: MutableState<String>
) {
    internal val submit = {
        onResult(submitPin(entered, correctPin))
    }

    @Composable
    operator fun invoke() {
        TextButton(
            onClick = submit,
            enabled = entered.value.length == 4,
        ) {
            Text("OK")
        }
    }

    /**
     * Plain string equality: if correct is "1234", then "1234" gives true and "1243" gives false.
     */
    private fun submitPin(entered: MutableState<String>, correct: String): Boolean {
        return entered.value == correct
    }
}
