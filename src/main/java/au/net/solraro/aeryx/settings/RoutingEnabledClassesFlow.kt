/*
 * Maps each Preferences snapshot from upstream to the set of enabled routing highway classes,
 * emitting once per upstream emission; an absent key gives RoutingHighwayClass.defaultEnabled.
 */
package au.net.solraro.aeryx.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reactively maps the persisted `ROUTING_ENABLED_CLASSES_CSV` to the
 * [RoutingHighwayClass] set. Unset means [RoutingHighwayClass.defaultEnabled].
 */
internal class RoutingEnabledClassesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Set<RoutingHighwayClass>> {
    override suspend fun collect(collector: FlowCollector<Set<RoutingHighwayClass>>) {
        upstream.collect { prefs ->
            val raw = prefs[SettingsStore.Keys.ROUTING_ENABLED_CLASSES_CSV]
            // Non-numeric or unmatched tokens are dropped and duplicates collapse, so " 2,x,2"
            // yields only the class whose storageValue is 2; a stored empty string gives an empty
            // set, not the default.
            val enabled = raw
                ?.split(",")
                ?.mapNotNull { it.trim().toIntOrNull() }
                ?.mapNotNull { value -> RoutingHighwayClass.entries.firstOrNull { it.storageValue == value } }
                ?.toSet()
                ?: RoutingHighwayClass.defaultEnabled
            collector.emit(enabled)
        }
    }
}
