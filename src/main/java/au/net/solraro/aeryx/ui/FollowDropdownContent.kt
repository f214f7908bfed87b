/*
 * Builds the follow menu's entries: a "None" entry first, then one entry for each peer in list
 * order. A click starts the settings write in the caller's coroutine scope and then closes the
 * menu straight away. The menu does not wait for the write to finish, so it closes even if the
 * write is still running or fails.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ColumnScope.FollowDropdownContent(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    peerList: List<Peer>,
    showFollowMenu: MutableState<Boolean>,
    displayNames: State<Map<UInt, String>>,
) {
    DropdownMenuItem(
        text = { Text("None") },
        onClick = remember(scope, vm) {
            { clearFollowTarget(scope, vm, showFollowMenu) }
        },
    )
    for (peer in peerList) {
        // Reading displayNames.value here makes the menu recompose when the map changes. A peer
        // with no mapped name shows its shortID instead.
        val peerName = displayNames.value[peer.id] ?: peer.shortID
        DropdownMenuItem(
            text = {
                Text(text = peerName)
            },
            onClick = remember(scope, vm, peer) {
                { followPeerTarget(scope, vm, peer, showFollowMenu) }
            },
        )
    }
}

internal fun clearFollowTarget(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    showFollowMenu: MutableState<Boolean>,
) {
    scope.launch {
        clearFollowTargetId(vm)
    }
    // This runs right after launch returns, before the coroutine has stored anything.
    showFollowMenu.value = false
}

internal fun followPeerTarget(
    scope: CoroutineScope,
    vm: AeryxViewModel,
    peer: Peer,
    showFollowMenu: MutableState<Boolean>,
) {
    scope.launch {
        followPeerTargetId(vm, peer)
    }
    showFollowMenu.value = false
}
