package au.net.solraro.aeryx.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import au.net.solraro.aeryx.ui.theme.AeryxTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AeryxTheme { HelpScreen() } }
    }
}
