// Stand-in for the turf functions that maplibre-navigation-android brings (org.maplibre.geojson.turf, not
// served in that form). The math is maplibre-java's (android-sdk-turf 6.0.1, org.maplibre.turf).
package org.maplibre.geojson.turf

import org.maplibre.geojson.model.Feature
import org.maplibre.geojson.model.Point
import org.maplibre.turf.TurfConstants

enum class TurfUnit(internal val turfName: String) {
    METERS(TurfConstants.UNIT_METERS),
}

object TurfMisc {
    /**
     * The point of the line nearest to [point]; its "dist" property is the distance to it in [units].
     */
    @JvmStatic
    fun nearestPointOnLine(point: Point, coordinates: List<Point>, units: TurfUnit): Feature =
        Feature(
            org.maplibre.turf.TurfMisc.nearestPointOnLine(
                point.toJava(), coordinates.map { it.toJava() }, units.turfName
            )
        )

    private fun Point.toJava() = org.maplibre.geojson.Point.fromLngLat(longitude, latitude)
}
