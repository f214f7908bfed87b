/*
 * Suspending pass-through that saves the chosen trail display mode to settings.
 */
package au.net.solraro.aeryx.ui

import au.net.solraro.aeryx.settings.TrailDisplayMode

    internal suspend fun setTrailDisplayMode(vm: AeryxViewModel, mode: TrailDisplayMode) {
        vm.settings.setTrailDisplayMode(mode)
    }
