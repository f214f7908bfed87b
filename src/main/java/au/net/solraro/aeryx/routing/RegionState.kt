/*
 * A sealed set of region states, where only Downloading carries progress and only Error carries a
 * message.
 */
package au.net.solraro.aeryx.routing

sealed class RegionState {
    object NotDownloaded : RegionState()
    data class Downloading(val progress: Float) : RegionState()
    object Downloaded   : RegionState()
    object Loading      : RegionState()
    object Ready        : RegionState()
    data class Error(val message: String) : RegionState()
}
