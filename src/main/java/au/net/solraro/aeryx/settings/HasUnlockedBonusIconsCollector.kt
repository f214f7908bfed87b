/*
 * Maps every preferences snapshot to one Boolean for the wrapped collector; the elvis false here
 * is where HasUnlockedBonusIconsFlow's default comes from.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class HasUnlockedBonusIconsCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[SettingsStore.Keys.HAS_UNLOCKED_BONUS_ICONS] ?: false)
    }
}
