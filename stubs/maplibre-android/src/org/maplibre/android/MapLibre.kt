// Stand-in for MapLibre Native's org.maplibre.android.MapLibre (the renderer is native code that cannot
// load on the JVM). Called member only: getInstance, the one library instance for the application.
package org.maplibre.android

import android.content.Context

class MapLibre private constructor(val applicationContext: Context) {
    companion object {
        private var instance: MapLibre? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MapLibre =
            instance ?: MapLibre(context.applicationContext).also { instance = it }
    }
}
