/*
 * Each call launches a coroutine on scope that passes removeRecents a one-element set holding
 * index, without waiting for it.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RemoveRecentAction(
    private val scope: CoroutineScope,
    private val vm: AeryxViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        scope.launch { vm.settings.removeRecents(setOf(index)) }
    }
}
