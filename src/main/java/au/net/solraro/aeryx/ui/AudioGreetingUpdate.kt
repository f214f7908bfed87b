package au.net.solraro.aeryx.ui

/**
 * Persists the greeting audio toggle; suspends until the settings store accepts it.
 */
private suspend fun AeryxViewModel.audioGreetingUpdate(enabled: Boolean) {
    settings.setNavAudioGreeting(enabled)
}
