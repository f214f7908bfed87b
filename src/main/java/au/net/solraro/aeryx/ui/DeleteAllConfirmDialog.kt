package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Dismiss button of the delete-all confirmation; it only hides the confirmation. */
@Composable
internal fun DeleteAllConfirmDialog(showDeleteAllConfirm: MutableState<Boolean>) {
    // Only clears the flag; nothing is deleted from this button.
    TextButton(onClick = { showDeleteAllConfirm.value = false }) {
        Text("Cancel")
    }
}
