/*
 * Suspending helper that stores the debug packet-logging flag in the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun updateDebugPacketLogging(
    vm: AeryxViewModel,
    next: Boolean,
): Unit {
    vm.settings.setDebugPacketLogging(next)
}
