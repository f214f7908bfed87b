/*
 * Renders the dialog's Join button, which stays disabled while the code is empty. On click it
 * hands the current code, the scope and both callbacks to attemptJoin.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun JoinGroupDialogConfirm(
    scope: CoroutineScope,
    onJoin: suspend (String) -> Unit,
    onDismiss: () -> Unit,
    code: MutableState<String>,
    error: MutableState<String?>,
) {
    TextButton(
        onClick = { attemptJoin(scope, onJoin, onDismiss, error, code.value) },
        enabled = code.value.isNotEmpty(),
    ) { Text("Join") }
}
