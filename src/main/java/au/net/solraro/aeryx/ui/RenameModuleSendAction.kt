/*
 * Wraps the rename send as a () -> Unit so it can be passed directly to a button's onClick. Each
 * call forwards all the held values, unchanged, to send.
 */
package au.net.solraro.aeryx.ui

import androidx.compose.runtime.MutableState
import au.net.solraro.aeryx.model.Peer
import kotlinx.coroutines.CoroutineScope

internal class RenameModuleSendAction(
    private val vm: AeryxViewModel,
    private val peer: Peer,
    private val panId: Short,
    private val icon: Byte,
    private val name: MutableState<String>,
    private val phase: MutableState<RenamePhase>,
    private val scope: CoroutineScope,
    private val onDismiss: () -> Unit
) : () -> Unit {
    override fun invoke() {
        send(
            vm,
            peer,
            panId,
            icon,
            name,
            phase,
            scope,
            onDismiss,
        )
    }
}
