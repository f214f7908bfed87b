/*
 * Defines a fixed dark Material 3 colour scheme with an orange primary and grey surfaces, and
 * applies it to any content wrapped in AeryxTheme.
 */
package au.net.solraro.aeryx.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private val OrangePrimary = Color(0xFFFF9500)
private val DarkBackground = Color(0xFF1C1C1E)
private val SurfaceColor = Color(0xFF2C2C2E)

/**
 * Colour slots not listed here keep darkColorScheme's default dark values.
 */
private val DarkColorScheme =
    darkColorScheme(
        primary = OrangePrimary,
        onPrimary = Color.Black,
        secondary = Color(0xFF636366),
        background = DarkBackground,
        onBackground = Color.White,
        surface = SurfaceColor,
        onSurface = Color.White,
    )

@Composable
fun AeryxTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content,
    )
}
