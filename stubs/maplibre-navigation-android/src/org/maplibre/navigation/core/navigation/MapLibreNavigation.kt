// Stand-in for maplibre-navigation-android's core navigation (not served here): listens to the location
// engine and tells the progress listeners where each location stands on the route: its leg (the legs laid
// along the geometry by their distances) and the metres left on that leg. The geometry math is
// maplibre-java's turf (android-sdk-turf 6.0.1).
package org.maplibre.navigation.core.navigation

import java.util.concurrent.CopyOnWriteArrayList
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.navigation.core.location.engine.LocationEngine
import org.maplibre.navigation.core.models.DirectionsRoute
import org.maplibre.navigation.core.routeprogress.ProgressChangeListener
import org.maplibre.navigation.core.routeprogress.RouteLegProgress
import org.maplibre.navigation.core.routeprogress.RouteProgress
import org.maplibre.turf.TurfConstants.UNIT_METERS
import org.maplibre.turf.TurfMeasurement
import org.maplibre.turf.TurfMisc

class MapLibreNavigation(
    private val route: DirectionsRoute,
    private val locationEngine: LocationEngine,
    val options: MapLibreNavigationOptions,
) {
    private val progressChangeListeners = CopyOnWriteArrayList<ProgressChangeListener>()
    private val line = LineString.fromPolyline(route.geometry, 6).coordinates()

    /** Metres along the geometry at each of its points. */
    private val alongAtPoint = line.zipWithNext { a, b -> TurfMeasurement.distance(a, b, UNIT_METERS) }
        .runningFold(0.0) { along, segment -> along + segment }

    /** Metres along the geometry where each leg ends: the legs' distances, scaled to the geometry's length. */
    private val legEnds = route.legs.map { it.distance }.runningReduce { sum, leg -> sum + leg }
        .let { ends -> ends.map { it * alongAtPoint.last() / ends.last() } }

    private val onLocation = LocationEngine.Callback { location ->
        val progress = progressAt(Point.fromLngLat(location.longitude, location.latitude))
        progressChangeListeners.forEach { it.onProgressChange(location, progress) }
    }

    fun addProgressChangeListener(listener: ProgressChangeListener) {
        progressChangeListeners.addIfAbsent(listener)
    }

    fun removeProgressChangeListener(listener: ProgressChangeListener) {
        progressChangeListeners.remove(listener)
    }

    fun startNavigation() = locationEngine.requestLocationUpdates(onLocation)

    fun onDestroy() {
        locationEngine.removeLocationUpdates(onLocation)
        progressChangeListeners.clear()
    }

    private fun progressAt(point: Point): RouteProgress {
        val nearest = TurfMisc.nearestPointOnLine(point, line, UNIT_METERS)
        val index = nearest.getNumberProperty("index").toInt()
        val along = alongAtPoint[index] + TurfMeasurement.distance(line[index], nearest.geometry() as Point, UNIT_METERS)
        val legIndex = legEnds.indexOfFirst { along < it }.takeIf { it >= 0 } ?: legEnds.lastIndex
        return RouteProgress(route, legIndex, RouteLegProgress(legEnds[legIndex] - along))
    }
}
