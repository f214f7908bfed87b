package au.net.solraro.aeryx.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import au.net.solraro.aeryx.push.openPushDeepLink
import au.net.solraro.aeryx.settings.ScreenOrientationMode
import au.net.solraro.aeryx.ui.theme.AeryxTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    private val vm: AeryxViewModel by viewModels { AeryxViewModel.Factory(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model, and its binding with it, outlives a configuration change: only a new one
        // (nothing kept from a previous instance) binds the service.
        if (lastNonConfigurationInstance == null) vm.bindService()
        setContent { AeryxTheme { MapScreen(vm) } }
        // The screen turns as Settings → Maps & Routing's screen orientation says.
        lifecycleScope.launch {
            vm.settings.screenOrientationMode.collect {
                requestedOrientation = when (it) {
                    ScreenOrientationMode.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    ScreenOrientationMode.LANDSCAPE_LEFT -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    ScreenOrientationMode.LANDSCAPE_RIGHT -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                }
            }
        }
        openDeepLink(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openDeepLink(intent)
    }

    // A push notification's deep link is for the view model's openMessages and openDistress.
    private fun openDeepLink(intent: Intent) = openPushDeepLink(intent, vm::openMessages, vm::openDistress)
}
