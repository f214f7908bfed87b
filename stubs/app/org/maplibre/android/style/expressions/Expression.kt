// Stand-in for MapLibre's style expressions (see ../../maps/MapView.kt): kept as given, for a layer
// property that reads a feature's own property.
package org.maplibre.android.style.expressions

class Expression private constructor(val operator: String, val arguments: List<Any>) {
    companion object {
        /**
         * Holds the key itself, where MapLibre wraps it in a literal expression.
         */
        @JvmStatic fun get(key: String) = Expression("get", listOf(key))
    }
}
