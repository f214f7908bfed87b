package au.net.solraro.aeryx.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The label promises four digits, but nothing here checks the PIN length.
 */
@Composable
internal fun AdminPinHint() {
    // The four-character rule is enforced only where shown, in ChangePinSetButton's enabled check.
    Text("4-digit PIN")
}
