// Stand-in for MapLibre Native's org.maplibre.android.camera.CameraPosition (the renderer is not loadable on
// the JVM). Called members: the Builder (target, zoom, bearing) and the position's bearing.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng

class CameraPosition(val target: LatLng?, val zoom: Double, val bearing: Double) {
    class Builder() {
        private var target: LatLng? = null
        private var zoom = 0.0
        private var bearing = 0.0

        constructor(previous: CameraPosition) : this() {
            target = previous.target
            zoom = previous.zoom
            bearing = previous.bearing
        }

        fun target(target: LatLng) = apply { this.target = target }
        fun zoom(zoom: Double) = apply { this.zoom = zoom }
        fun bearing(bearing: Double) = apply { this.bearing = bearing }
        fun build() = CameraPosition(target, zoom, bearing)
    }
}
