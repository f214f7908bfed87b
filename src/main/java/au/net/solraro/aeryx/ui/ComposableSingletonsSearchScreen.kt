/*
 * Defines fixed composable lambdas for the search screen: the search field's placeholder, its
 * search and clear icons, and the items of its results list. The LazyItemScope entries serve as
 * item content in a lazy list. They supply section headers through CategoryHeader and a hint
 * asking the user to search. Because each is a val on an object, every lambda is created once and
 * reused on each recomposition.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSearchScreen {
    internal val searchPlaceholder: @Composable () -> Unit = {
        Text("Search")
    }
    /**
     * The null content description marks the icon as decorative, so accessibility services do not
     * announce it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Search, null)
    }
    internal val clearIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Clear, null)
    }
    /**
     * The headers take LazyItemScope as their receiver so they can be passed straight to a lazy
     * list's item builder. Each one only renders its label through CategoryHeader.
     */
    internal val favouritesHeader: @Composable LazyItemScope.() -> Unit = {
        CategoryHeader("Favourites")
    }
    internal val recentHeader: @Composable LazyItemScope.() -> Unit = {
        CategoryHeader("Recent")
    }
    internal val fuelHeader: @Composable LazyItemScope.() -> Unit = {
        CategoryHeader("Fuel")
    }
    internal val foodHeader: @Composable LazyItemScope.() -> Unit = {
        CategoryHeader("Food & Drink")
    }
    internal val accommodationHeader: @Composable LazyItemScope.() -> Unit = {
        CategoryHeader("Accommodation")
    }
    /**
     * The text colour is onSurface at 0.6 alpha, which dims the hint against the surface. The 12dp
     * of vertical padding spaces it from neighbouring list items.
     */
    internal val startSearchHint: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Search for a destination to get started.", Modifier.padding(vertical = 12.dp),
            MaterialTheme.colorScheme.onSurface.copy(0.6f),
            style = MaterialTheme.typography.bodyLarge
        )
    }
}
