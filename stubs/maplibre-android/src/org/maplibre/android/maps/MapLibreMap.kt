// Stand-in for MapLibre Native's org.maplibre.android.maps.MapLibreMap: the real map renders through native
// code that cannot load on the JVM, so this one only holds its camera. Called members: min/max zoom
// preference, cameraPosition (setting it keeps the zoom within the preferences and tells the camera-move
// listeners), add/removeOnCameraMoveListener.
package org.maplibre.android.maps

import java.util.concurrent.CopyOnWriteArrayList
import org.maplibre.android.camera.CameraPosition

class MapLibreMap {
    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    private val cameraMoveListeners = CopyOnWriteArrayList<OnCameraMoveListener>()
    private var minZoom = 0.0
    private var maxZoom = 25.5

    var cameraPosition: CameraPosition = CameraPosition.Builder().build()
        set(value) {
            field = CameraPosition(value.target, value.zoom.coerceIn(minZoom, maxZoom), value.bearing)
            cameraMoveListeners.forEach { it.onCameraMove() }
        }

    fun setMinZoomPreference(minZoom: Double) {
        this.minZoom = minZoom
    }

    fun setMaxZoomPreference(maxZoom: Double) {
        this.maxZoom = maxZoom
    }

    fun addOnCameraMoveListener(listener: OnCameraMoveListener) {
        cameraMoveListeners.addIfAbsent(listener)
    }

    fun removeOnCameraMoveListener(listener: OnCameraMoveListener) {
        cameraMoveListeners.remove(listener)
    }
}
