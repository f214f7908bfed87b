package au.net.solraro.aeryx.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import au.net.solraro.aeryx.push.openPushDeepLink
import au.net.solraro.aeryx.ui.theme.AeryxTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AeryxTheme { HelpScreen() } }
        openDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openDeepLink(intent)
    }

    // A push notification's deep link is for the view model's openMessages and openDistress,
    // which are not in the build yet: until then nothing takes it.
    private fun openDeepLink(intent: Intent) = openPushDeepLink(intent, { _, _ -> }, { _, _, _, _ -> })
}
