/*
 * Hands the enabled flag unchanged to setNavAudioBtOnly on the view model's settings.
 */
package au.net.solraro.aeryx.ui

internal suspend fun AeryxViewModel.audioBtOnlyUpdate(enabled: Boolean) {
    settings.setNavAudioBtOnly(enabled)
}
