/*
 * Hands the enabled flag unchanged to setNavAudioAnnounceMembers on the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun AeryxViewModel.audioAnnounceMembersUpdate(enabled: Boolean) {
    settings.setNavAudioAnnounceMembers(enabled)
}
