/*
 * Hands the enabled flag unchanged to setNavAudioGreeting on the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun AeryxViewModel.audioGreetingUpdate(enabled: Boolean) {
    settings.setNavAudioGreeting(enabled)
}
