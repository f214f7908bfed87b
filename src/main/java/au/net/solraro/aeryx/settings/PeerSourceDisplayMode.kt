/*
 * Maps stored integers to peer-source filters with labels; null or unmatched values, such as 7,
 * fall back to BOTH.
 */
package au.net.solraro.aeryx.settings

enum class PeerSourceDisplayMode(val storageValue: Int, val displayName: String) {
    BOTH(0, "Modules & Phones"),
    MODULES_ONLY(1, "Modules Only"),
    PHONES_ONLY(2, "Phones Only");

    companion object {
        fun fromStorageValue(value: Int?): PeerSourceDisplayMode =
            entries.firstOrNull { value != null && it.storageValue == value } ?: BOTH
    }
}
