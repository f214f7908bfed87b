/*
 * Creates a group with the given name in a coroutine launched on the caller's scope, then
 * publishes the new group's name and encoded join code through shareCode.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.GroupJoinCode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CreateGroupAction(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    name: String,
    shareCode: MutableState<Pair<String, String>?>,
) {
    scope.launch {
        val created = vm.settings.createGroup(name)
        // A null group or a null encoded code leaves shareCode unchanged.
        if (created != null) {
            // Expose the new group's name together with its join code for sharing.
            val code = GroupJoinCode.encode(created.bit, created.psk, created.name)
            if (code != null) shareCode.value = created.name to code
        }
    }
}
