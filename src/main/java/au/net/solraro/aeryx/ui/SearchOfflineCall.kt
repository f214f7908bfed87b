package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Runs the offline search for the current query text.
internal class SearchOfflineCall(
    private val vm: AeryxViewModel,
    private val query: MutableState<String>,
) : suspend (CoroutineScope) -> Any? {
  override suspend operator fun invoke(p1: CoroutineScope): Any? {
    // Reads the query at call time, so the latest text is searched, not the text at construction.
    return vm.searchOffline(query.value)
  }
}
