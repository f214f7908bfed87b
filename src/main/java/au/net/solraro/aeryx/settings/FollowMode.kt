/*
 * Maps stored string keys to follow modes; a null or unknown key falls back to ROUTE.
 */
package au.net.solraro.aeryx.settings

enum class FollowMode(val storageKey: String) {
    CAMERA("camera"),
    ROUTE("route");

    companion object {
        fun fromStorageKey(value: String?): FollowMode = entries.firstOrNull { it.storageKey == value } ?: ROUTE
    }
}
