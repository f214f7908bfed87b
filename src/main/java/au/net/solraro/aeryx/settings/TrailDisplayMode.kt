/*
 * Lists trail filter modes, each pairing a stored int with a display label.
 */
package au.net.solraro.aeryx.settings

/** Controls which devices' trails are displayed. */
enum class TrailDisplayMode(val storageValue: Int, val displayName: String) {
    ALL(0, "All Devices"),
    MODULES_ONLY(1, "Modules"),
    PHONES_ONLY(2, "Phones"),
    FOLLOWED_ONLY(3, "Follow");

    companion object {
        /**
         * Null or unknown values, such as 7, fall back to FOLLOWED_ONLY.
         */
        fun fromStorageValue(value: Int?): TrailDisplayMode =
            entries.firstOrNull { it.storageValue == value } ?: FOLLOWED_ONLY
    }
}
