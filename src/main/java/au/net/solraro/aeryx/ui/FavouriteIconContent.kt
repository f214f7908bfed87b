package au.net.solraro.aeryx.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

// Star icon of the favourite toggle: filled and tinted primary for a favourite,
// outlined and dimmed otherwise.
internal class FavouriteIconContent(private val isFavourite: Boolean) {
  @Composable
  operator fun invoke() {
    Icon(
        imageVector = if (isFavourite) Icons.Filled.Star else Icons.Filled.StarBorder,
        contentDescription = if (isFavourite) "Remove from Favourites" else "Add to Favourites",
        tint =
            if (isFavourite) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
    )
  }
}
