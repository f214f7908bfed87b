/*
 * Replaces the enabled search result entry types in settings with the given set.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.routing.GeocodingResult

internal suspend fun searchKindsUpdate(vm: AeryxViewModel, updated: Set<GeocodingResult.EntryType>) {
    vm.settings.setSearchEnabledKinds(updated)
}
