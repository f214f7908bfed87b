/*
 * A suspend function object that stores checked through vm.settings.setNavAudioNavEnabled,
 * ignoring the scope it receives.
 */
package au.net.solraro.aeryx.ui

import kotlinx.coroutines.CoroutineScope

class NavAudioNavEnabledUpdate(
    private val vm: AeryxViewModel,
    private val checked: Boolean
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        vm.settings.setNavAudioNavEnabled(checked)
    }
}
