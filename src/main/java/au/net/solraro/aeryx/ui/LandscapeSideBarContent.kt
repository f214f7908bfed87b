/*
 * Draws a narrow vertical strip of driving readouts and tappable entries from values fixed at
 * construction. The strip shows speed with an optional speed-limit sign, heading, altitude, a
 * messages entry with an unread badge, and a settings entry with a connection dot. A search or
 * add-stop entry appears only when not following. The class keeps no state of its own: every value
 * is a plain constructor property, so the strip changes only when the caller composes a new
 * instance. Taps only forward to the three callback lambdas passed in.
 */
package au.net.solraro.aeryx.ui

import android.location.Location
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AddRoad
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Content for the landscape side bar. */
internal class LandscapeSideBarContent(
    private val isFollowing: Boolean,
    private val onSearchOrTrip: () -> Unit,
    private val onMessages: () -> Unit,
    private val onSettings: () -> Unit,
    private val hasTrip: Boolean,
    private val kph: Double,
    private val speedZoneKmh: Int?,
    private val selfLocation: Location?,
    private val alt: Int,
    private val peerLabel: String,
    private val unreadCount: Int,
    private val connectionLabel: String,
    private val connectionDotColor: Color,
) {
    /**
     * Reads the constructor values directly, so nothing here triggers recomposition by itself.
     */
    @Composable
    operator fun invoke() {
        // Sections are centred and kept 14 dp apart, with padding to keep them off the bar edges.
        Column(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The search entry and its divider are hidden together while following.
            if (!isFollowing) {
                Column(
                    modifier = Modifier.clickable { onSearchOrTrip() },
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // With a trip, the icon and its description switch to add-stop, but the
                    // visible label below still reads "Search".
                    Icon(
                        if (hasTrip) Icons.Default.AddRoad else Icons.Default.Search,
                        contentDescription = if (hasTrip) "Add Stop" else "Search",
                        modifier = Modifier.size(18.dp),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                    Text(
                        "Search",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                    )
                }
                HorizontalDivider(Modifier.width(32.dp))
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // toInt truncates toward zero, so 59.9 shows as 59. At 0.0 or below the number is
                // dimmed to 0.35 alpha, so a stationary reading looks faded.
                Text(
                    "${kph.toInt()}",
                    fontSize = 34.sp,
                    fontWeight = FontWeight.Bold,
                    color = if (kph > 0.0) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.35f),
                )
                Text(
                    "km/h",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                )
                // The spacer and sign are drawn only when a zone limit is known; null leaves just
                // the speed and unit.
                speedZoneKmh?.let { limit ->
                    Spacer(Modifier.height(6.dp))
                    SpeedLimitSign(limit)
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                val loc = selfLocation
                // Heading needs a bearing and more than 2 km/h, so at 1.5 km/h a dash is shown
                // instead. The arrow is rotated clockwise by the bearing in degrees, so 90 points
                // it to the right.
                if (loc != null && loc.hasBearing() && kph > 2.0) {
                    Icon(
                        Icons.Default.Navigation,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp).rotate(loc.bearing),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                    // The text label is derived from the same bearing as the arrow, so the two
                    // always agree.
                    Text(
                        compassDir(loc.bearing),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                        fontWeight = FontWeight.Medium,
                    )
                } else {
                    // The dim dash keeps the section in place when no heading is available.
                    Text(
                        "—",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.3f),
                    )
                }
            }
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Altitude is shown as a whole number without dimming, unlike speed, so 0 looks
                // the same as any other value.
                Text("$alt", fontSize = 34.sp, fontWeight = FontWeight.Bold)
                Text(
                    "m asl",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                )
            }
            HorizontalDivider(Modifier.width(32.dp))
            Column(
                modifier = Modifier.clickable { onMessages() },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                BadgedBox(
                    badge = {
                        if (unreadCount > 0) Badge {
                            // Counts up to 99 show as the number, while 100 or more collapse to
                            // "99+" to keep the badge small.
                            Text(if (unreadCount < 100) "$unreadCount" else "99+")
                        }
                    },
                ) {
                    Icon(Icons.AutoMirrored.Filled.Chat, contentDescription = null, tint = MaterialTheme.colorScheme.onSurface)
                }
                // The peer label is held to one centred line, and long names are cut with an
                // ellipsis to fit the narrow bar.
                Text(
                    text = peerLabel,
                    style = MaterialTheme.typography.labelSmall,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Column(
                modifier = Modifier.clickable { onSettings() },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The settings icon and the connection dot sit side by side, with the dot colour
                // chosen by the caller.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        Icons.Default.Settings,
                        contentDescription = "Settings",
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    )
                    // Connection status dot
                    Box(
                        modifier = Modifier.size(6.dp).background(connectionDotColor, CircleShape),
                    )
                }
                // The connection label is kept to one line and ellipsized, like the peer label.
                Text(
                    connectionLabel,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
