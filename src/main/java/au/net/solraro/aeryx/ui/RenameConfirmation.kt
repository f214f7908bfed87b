/*
 * Polls the view model every half second for up to ten seconds until the peer shows the trimmed
 * name, then sets the phase to success or timed out.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.Peer

internal suspend fun awaitRenameConfirmation(
    vm: AeryxViewModel,
    peer: Peer,
    trimmed: String,
    onDismiss: () -> Unit,
    phase: MutableState<RenamePhase>,
) {
    val deadline = System.currentTimeMillis() + 10_000L
    // Poll until the peer's display name matches the new name or the deadline passes.
    while (
        vm.peerDisplayNames.value[peer.id] != trimmed &&
        System.currentTimeMillis() < deadline
    ) {
        kotlinx.coroutines.delay(500)
    }
    // Rechecked after the loop, because the loop also ends when the deadline passes.
    if (vm.peerDisplayNames.value[peer.id] == trimmed) {
        phase.value = RenamePhase.SUCCESS
        kotlinx.coroutines.delay(1_000)
        onDismiss()
    } else {
        phase.value = RenamePhase.TIMED_OUT
    }
}
