package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** Follow-button label text: "Following" while the peer is followed,
 * otherwise "Follow". */
@Composable
internal fun RowScope.FollowButtonLabel(isFollowing: Boolean) {
  // Text is the only child, so the label sits in the RowScope the caller provides, such as a
  // button's content.
  Text(text = if (isFollowing) "Following" else "Follow", fontWeight = FontWeight.Medium)
}
