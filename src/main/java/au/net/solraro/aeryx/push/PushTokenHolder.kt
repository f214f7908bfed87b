package au.net.solraro.aeryx.push

/** The latest push token, from onNewToken or the distress screen's token fetch; nothing sends it on yet. */
object PushTokenHolder {
    /**
     * Volatile so that a token set from the messaging service's thread is seen by readers on other
     * threads.
     */
    @Volatile
    var token: String? = null
        private set

    fun set(token: String) { this.token = token }
}
