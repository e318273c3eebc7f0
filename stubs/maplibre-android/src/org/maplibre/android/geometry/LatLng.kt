// Stand-in for MapLibre Native's org.maplibre.android.geometry.LatLng (the renderer is not loadable on the JVM).
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)
