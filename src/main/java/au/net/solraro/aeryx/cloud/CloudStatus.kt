package au.net.solraro.aeryx.cloud

/** Where the cloud link stands: off by setting, waiting for a first answer, answering, or not. */
enum class CloudStatus {
    OFF,
    CONNECTING,
    ONLINE,
    /**
     * Any failed exchange. A 403 refusal also sets blocked.
     */
    ERROR,
}
