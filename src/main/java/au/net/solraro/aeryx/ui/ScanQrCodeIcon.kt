package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// QR code scanner icon, built on first use and cached
internal object ScanQrCodeIcon {
    /**
     * A plain lambda with no receiver, so it fits icon slots typed () -> Unit.
     */
    val content: @Composable () -> Unit = {
        // "Scan QR code" is the icon's content description.
        Icon(Icons.Filled.QrCodeScanner, "Scan QR code")
    }
}
