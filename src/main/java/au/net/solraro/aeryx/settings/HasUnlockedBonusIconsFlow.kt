package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Bonus-icon unlock flag read from [SettingsStore.Keys.HAS_UNLOCKED_BONUS_ICONS].
 * Defaults to `false` when the key is unset.
 */
internal class HasUnlockedBonusIconsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    /**
     * Each collection re-reads the upstream and emits the unlock flag for every preferences
     * snapshot.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(HasUnlockedBonusIconsCollector(collector))
    }
}
