package au.net.solraro.aeryx.push

/** The latest push token, kept for the cloud sync to hand to its server. */
object PushTokenHolder {
    @Volatile
    var token: String? = null
        private set

    fun set(token: String) { this.token = token }
}
