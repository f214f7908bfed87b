/*
 * Renders a static, scrollable help page built from fixed text: HelpScreen lays out a title
 * followed by nine topic sections, and HelpSection turns each section's icon, accent colour, title
 * and list of heading/body pairs into a tinted header row over a rounded card. Neither function
 * reads app state or callbacks, so the page's content comes only from the string literals passed
 * in here, and it changes only when those literals change. Data flows one way, from HelpScreen's
 * literal lists into HelpSection's layout.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Hub
import androidx.compose.material.icons.filled.Map
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Takes no parameters and holds no state of its own beyond the scroll position, so it can be
 * placed in any destination that gives it room to fill.
 */
@Composable
fun HelpScreen() {
    // Modifier order matters: fillMaxSize comes before verticalScroll, so the viewport takes the
    // full available size. Padding comes after it, so the 16dp inset sits inside the scrolling
    // content and scrolls away with it rather than framing the viewport. rememberScrollState keeps
    // the offset across recompositions. spacedBy(28.dp) puts gaps only between children, so ten
    // children (the title plus nine sections) get nine 28dp gaps and no gap at the top or bottom.
    Column(
        modifier            = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(28.dp),
    ) {
        // Plain page title with no back or close action; any navigation around this screen has to
        // come from the caller.
        Text("Help", style = MaterialTheme.typography.titleLarge)

        // Each HelpSection call uses the same shape: an icon, an opaque ARGB colour (the 0xFF
        // prefix is full alpha), a title, and an ordered list of heading to body pairs. The pairs
        // appear in exactly the order listed.
        HelpSection(
            icon  = Icons.Filled.Map,
            color = Color(0xFF2196F3),
            title = "The Map",
            items = listOf(
                "Dots" to "Each Aeryx module in range appears as a coloured dot pointing in its direction of travel. \"Self\" is always your own module — see \"My Module\" below — never your phone's own GPS.",
                "Breadcrumb trail" to "The coloured line behind a dot is that module's GPS breadcrumb trail — the last 300 recorded positions. When following, the green line is the routed path to them.",
                "Re-centring" to "The map follows you automatically. Drag to pan freely; it re-centres once you stop moving or after the pan-lock timer expires (configurable in Map settings).",
                "Landscape" to "Rotate to landscape for a taller map with speed, direction, altitude, peers and settings restacked into a single bar down the right edge.",
                "Stats bar" to "Speed/direction/altitude prefer your phone's own GPS chip (usually more accurate) and fall back to your module's broadcast when the phone has no fix.",
            ),
        )

        // This section's text is referred to by name from other entries ("see \"My Module\"
        // below/above"), so renaming its title means updating those strings by hand.
        HelpSection(
            icon  = Icons.Filled.Hub,
            color = Color(0xFF3F51B5),
            title = "My Module",
            items = listOf(
                "Auto (default)" to "Self is whichever module your phone is currently BLE-connected to.",
                "Explicit designation" to "Set Settings → My Module to pin a specific module as \"you,\" independent of which one your phone happens to be connected to right now. Useful since BLE connects to the first module it finds on the shared PAN with no ownership check — mesh relay means your module's own broadcasts still reach you through whichever module you're actually connected to, as long as it's in range.",
            ),
        )

        // Body strings quote concrete values such as the 50m trail threshold; nothing here is
        // bound to the code that uses them, so the text must be edited if those behaviours change.
        HelpSection(
            icon  = Icons.Filled.Navigation,
            color = Color(0xFF4CAF50),
            title = "Following Someone",
            items = listOf(
                "Setting a follow target" to "Open Settings → Navigate by and pick any module in the group.",
                "Nav banner" to "Once following, a banner appears above the status bar showing the next turn, distance to it, and total distance remaining.",
                "Route to trail" to "Routing follows the leader's actual road: while you're off their trail it routes directly to their live position, then switches to following their breadcrumb trail itself once you're within 50m of it — no toggle needed, this happens automatically.",
                "Rerouting" to "The route recalculates automatically every time your GPS position updates. If you go off-route it self-corrects.",
            ),
        )

        // Each section's accent colour tints both its icon and its title text, because HelpSection
        // applies the one colour value to both.
        HelpSection(
            icon  = Icons.Filled.VolumeUp,
            color = Color(0xFFFF9800),
            title = "Navigation Audio",
            items = listOf(
                "How it works" to "When following, Aeryx speaks upcoming turns using your device's text-to-speech voice. Each manoeuvre announces up to three times: far out, close, and \"now.\"",
                "Distance thresholds" to "Thresholds adapt to your speed — at highway speeds it starts announcing earlier so you have time to react.",
                "Toggle" to "Navigation audio can be turned off in Settings → Navigation audio.",
            ),
        )

        // Reuses the same 0xFF3F51B5 accent as the My Module section, so the two headers render in
        // the same colour.
        HelpSection(
            icon  = Icons.Filled.Groups,
            color = Color(0xFF3F51B5),
            title = "Groups",
            items = listOf(
                "Multiple groups" to "You can belong to several riding groups at once — each carried in every packet you send. Manage them in Settings → Groups.",
                "Creating a group" to "Create a group to get a join code you can share with other people. Pasting it into their Join Group screen adds them, without anyone needing network signal.",
                "Joining a group" to "Paste a join code someone shared with you, or scan their QR — the group's name comes along with the code.",
                "Leaving a group" to "Stops your traffic being tagged with that group; it doesn't affect anyone still in it. You can rejoin later with the same join code.",
                "Privacy" to "Traffic on a group you created or joined is encrypted end-to-end with a key bundled into the join code — only people who hold that code can read it.",
            ),
        )

        // A section with six pairs gives six item blocks separated by five 10dp gaps inside its
        // card.
        HelpSection(
            icon  = Icons.Filled.Chat,
            color = Color(0xFF9C27B0),
            title = "Group Chat",
            items = listOf(
                "Opening chat" to "Tap the peer count in the bottom-right corner of the status bar (e.g. \"3 peers\"). A red badge appears when you have unread messages.",
                "Everyone" to "Messages sent to Everyone are broadcast to the whole group.",
                "Direct messages" to "Tap a person's name chip at the top of the chat screen to switch to a private conversation with just them.",
                "Range" to "Chat uses the same Aeryx mesh radio as GPS — messages relay across modules so you don't need line-of-sight to the recipient. Cloud sync fills gaps when everyone's out of mesh range but has signal.",
                "History" to "Conversations are saved on your phone and survive an app restart. Delete a single message, a whole conversation, or wipe everything from the conversation list.",
                "Push notifications" to "You'll be notified of new messages even when Aeryx isn't open, as long as you have mobile signal.",
            ),
        )

        // Text strings may contain escaped quotes and typographic dashes; they are passed to Text
        // unchanged, with no formatting or localisation step in between.
        HelpSection(
            icon  = Icons.Filled.Warning,
            color = Color(0xFFF44336),
            title = "Emergency Distress",
            items = listOf(
                "Sending an SOS" to "Sends your current location (and an optional message) to everyone on your PAN, regardless of group — not just your own riding group.",
                "Cancelling" to "Only you can cancel your own signal (\"I'm okay — cancel signal\"). No one else can resolve it on your behalf.",
                "Responding" to "Signals from anyone on your PAN show up as a push notification and in the Distress history, with the sender's recent trail so you can see which way they were headed.",
                "Requires signal" to "Distress uses cloud push, so it needs mobile signal to send and to notify others — it is not carried over the offline mesh radio.",
            ),
        )

        // Headings here mirror the status labels a user would see, such as "Connecting…", written
        // as literal text rather than read from any shared constant.
        HelpSection(
            icon  = Icons.Filled.SettingsInputAntenna,
            color = Color(0xFF009688),
            title = "Mesh Radio",
            items = listOf(
                "Live — Module name" to "Your phone has an active BLE connection to the named Aeryx module. That module is your radio gateway to the rest of the group.",
                "Connecting…" to "Aeryx is scanning for a module. Make sure Bluetooth is on and an Aeryx module is powered nearby.",
                "XBee range" to "Aeryx modules talk to each other over 900 MHz XBee radios. Range is typically 2–5 km line-of-sight in open terrain; less in dense bush or valleys.",
                "Cloud fallback" to "When mesh coverage has gaps, modules with internet access upload snapshots so everyone still shows up on the map — with a short delay instead of real-time.",
            ),
        )

        // Color.DarkGray is a predefined Compose colour rather than an ARGB literal; any Color
        // value works because HelpSection only forwards it as a tint.
        HelpSection(
            icon  = Icons.Filled.Settings,
            color = Color.DarkGray,
            title = "Settings Quick Reference",
            items = listOf(
                "Connected Module" to "Connection status, My Module (explicit self designation — see \"My Module\" above), and packet-logging debug options.",
                "Maps & Routing" to "Default zoom, re-centre timing, screen orientation, night colour palette, Navigate by (which module you're following), trail/dot display filters, routing and search category filters, and offline map downloads.",
                "Groups" to "Create, join, or leave riding groups, and your trail/follow trail colours — see \"Groups\" above.",
                "Group Members" to "Everyone your phone has ever seen in one of your groups, and \"This Is My Device\" — lets your phone's own GPS help correct that module's position when it's better than the module's own fix.",
                "Audio" to "Turn-by-turn speech, Bluetooth-only output, and join/greeting announcements — see \"Navigation Audio\" above.",
                "Admin" to "Group name, PAN ID, and module naming, renaming, icons and factory reset. PIN-protected to avoid accidental changes mid-ride — this is also where the PAN ID lives now, replacing the old separate Radio screen.",
            ),
        )
    }
}

/**
 * Private layout helper, used only by HelpScreen in this file. The items list is rendered in
 * iteration order. An empty list still draws the card, with only its 14dp padding on each side.
 */
@Composable
private fun HelpSection(
    icon:  ImageVector,
    color: Color,
    title: String,
    items: List<Pair<String, String>>,
) {
    // The 12dp spacing separates the header row from the card beneath it; these are the column's
    // only two children.
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // CenterVertically lines up the icon with the title's text height, and the 8dp gap goes
        // only between the icon and the title.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is marked decorative with a null description, so screen readers skip it and
            // rely on the title text beside it.
            Icon(icon, contentDescription = null, tint = color)
            // titleMedium sits one step below the page title's titleLarge, which keeps the section
            // headers subordinate to the screen heading.
            Text(title, color = color, style = MaterialTheme.typography.titleMedium)
        }
        // The card background is surfaceVariant at 50% alpha, so whatever lies behind it partly
        // shows through and the exact shade depends on the active colour scheme.
        Surface(shape = RoundedCornerShape(12.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
            // 14dp padding insets all items from the rounded edges. The 10dp spacedBy applies
            // between whole heading/body blocks, not between a heading and its body.
            Column(
                modifier            = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Destructures each Pair into its first and second values; heading is always drawn
                // above body, so the order within each pair matters.
                items.forEach { (heading, body) ->
                    Column {
                        // Only the weight differs from the body line; both share bodyMedium, so
                        // headings stand out by boldness rather than by size.
                        Text(heading, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        // onSurfaceVariant keeps the body readable against the
                        // surfaceVariant-based card. An inner Column with no spacing keeps each
                        // body tight under its heading.
                        Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}
