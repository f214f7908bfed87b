/*
 * Lays out the join-group dialog content: a single-line code field bound to code, a button beside
 * it that starts a QR scan through the supplied launcher, and a hint line underneath. Whenever
 * error.value is set, the hint is replaced by that message in the theme's error colour. The scan
 * result goes to whoever registered the launcher, and nothing here writes the scanned text back
 * into code.
 */
package au.net.solraro.aeryx.ui

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

@Composable
internal fun JoinGroupDialogBody(
    scanLauncher: ManagedActivityResultLauncher<ScanOptions, ScanIntentResult>,
    code: MutableState<String>,
    error: MutableState<String?>,
) {
    // Builds fresh ScanOptions on each launch, limited to QR codes, with the beep off and the
    // orientation not locked.
    fun launchQrScanner() {
        scanLauncher.launch(
            ScanOptions().apply {
                setDesiredBarcodeFormats("QR_CODE")
                setBeepEnabled(false)
                setOrientationLocked(false)
            },
        )
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Code entry field with the QR-scan button beside it.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            OutlinedTextField(
                value = code.value,
                onValueChange = {
                    code.value = it
                },
                label = { Text("Group join code") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            IconButton(
                onClick = { launchQrScanner() },
            ) {
                Icon(
                    Icons.Filled.QrCodeScanner,
                    contentDescription = "Scan QR",
                )
            }
        }
        // The text and its colour both test error.value, so clearing the error brings back the
        // hint in the surface colour at 60% opacity.
        Text(
            error.value
                ?: "Paste the join code another person shared with you, or scan their QR. The group's name comes along with the code, so it'll match theirs.",
            style = MaterialTheme.typography.bodySmall,
            color = if (error.value != null) {
                MaterialTheme.colorScheme.error
            } else {
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
            },
        )
    }
}
