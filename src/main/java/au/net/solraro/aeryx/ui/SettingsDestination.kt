package au.net.solraro.aeryx.ui

/**
 * Represents the navigation destination within the Settings screen.
 */
internal sealed class SettingsDestination {
    /**
     * Each destination is a singleton, so equality checks compare identity.
     */
    object Root : SettingsDestination()
    object MapsAndRouting : SettingsDestination()
    object Audio : SettingsDestination()
    object Groups : SettingsDestination()
    object GroupMembers : SettingsDestination()
    object ConnectedModule : SettingsDestination()
}
