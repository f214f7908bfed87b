/*
 * Suspending pass-through that saves the close-range suppress distance to settings.
 */
package au.net.solraro.aeryx.ui

    internal suspend fun setCloseRangeSuppressMeters(vm: AeryxViewModel, meters: Float) {
        vm.settings.setCloseRangeSuppressMeters(meters)
    }
