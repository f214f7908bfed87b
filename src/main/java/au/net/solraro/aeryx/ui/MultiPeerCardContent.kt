/*
 * Renders a card for several peers at one spot: a header with the count and a close button, then
 * one tappable row per ID. Each row's icon, name and speed come from the lookup maps. Tapping a
 * row passes its ID to onSelectOne through onPeerSelected, and the close button calls onDismiss.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import au.net.solraro.aeryx.model.ModuleIcon
import au.net.solraro.aeryx.model.Peer

@Composable
internal fun multiPeerCardContent(
  ids: List<UInt>,
  peers: Map<UInt, Peer>,
  displayNames: Map<UInt, String>,
  localModuleIcons: Map<UInt, UByte>,
  meshPeerIcons: Map<UInt, UByte>,
  moduleNames: Map<UInt, String>,
  onSelectOne: (UInt) -> Unit,
  onDismiss: () -> Unit,
) {
  Column(
    modifier = Modifier.padding(14.dp),
    verticalArrangement = Arrangement.spacedBy(10.dp),
    horizontalAlignment = Alignment.Start,
  ) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      // The count is ids.size, so it includes IDs with no Peer entry, which are skipped below;
      // three IDs with one missing shows "3 here" above two rows.
      Text("${ids.size} here", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
      Spacer(Modifier.weight(1f))
      // Close button for the card.
      IconButton(onClick = onDismiss, modifier = Modifier.size(24.dp)) {}
    }
    ids.forEach { id ->
      val peer = peers[id] ?: return@forEach
      // The name falls back from module name to display name to the peer's shortID.
      val name = moduleNames[id] ?: displayNames[id] ?: peer.shortID
      // Resolve the emoji glyph for this peer; icon code 0 is used when
      // neither the local modules nor the mesh report one.
      val elementGlyph = ModuleIcon.emoji(localModuleIcons[id] ?: meshPeerIcons[id] ?: 0.toUByte())
      Row(
        modifier = Modifier.fillMaxWidth().clickable { onPeerSelected(onSelectOne, id) },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // When ModuleIcon.emoji gives null, no icon text is drawn and the row starts with the
        // name.
        elementGlyph?.let {
          Text(it, style = MaterialTheme.typography.bodyMedium)
        }
        Text(name, style = MaterialTheme.typography.bodyMedium)
        if (peer.isStale) {
          Text("STALE", color = Color(0xFFFF9500), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        }
        // Takes the remaining width, pushing the speed to the right edge.
        Spacer(Modifier.weight(1f))
        // Speed is rounded to a whole number, so 42.6 shows as "43 km/h".
        Text("%.0f km/h".format(peer.speedKph), color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), style = MaterialTheme.typography.bodyMedium)
      }
    }
  }
}

internal fun onPeerSelected(onSelectOne: (UInt) -> Unit, id: UInt) {
  onSelectOne(id)
}
