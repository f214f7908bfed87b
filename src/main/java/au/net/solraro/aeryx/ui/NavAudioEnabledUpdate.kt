/*
 * A suspend function object that stores the enabled flag through vm.settings.setNavAudioEnabled,
 * ignoring its scope argument.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope

class NavAudioEnabledUpdate(
    private val vm: AeryxViewModel,
    private val enabled: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        vm.settings.setNavAudioEnabled(enabled)
    }
}
