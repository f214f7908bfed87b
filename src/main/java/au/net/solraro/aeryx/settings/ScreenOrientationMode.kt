/*
 * Maps stored keys to screen orientations; a null or unrecognised key, such as "upside_down",
 * falls back to PORTRAIT.
 */
package au.net.solraro.aeryx.settings

enum class ScreenOrientationMode(val storageKey: String) {
    PORTRAIT("portrait"),
    LANDSCAPE_LEFT("landscape_left"),
    LANDSCAPE_RIGHT("landscape_right");

    companion object {
        fun fromStorageKey(value: String?): ScreenOrientationMode =
            entries.firstOrNull { it.storageKey == value } ?: PORTRAIT
    }
}
