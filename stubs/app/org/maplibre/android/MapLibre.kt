// Stand-in for MapLibre's entry point: the real SDK's renderer is a native library that cannot
// load on a JVM under Robolectric. It keeps the application context, as the real one does.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val context: Context) {
    companion object {
        private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }
    }
}
