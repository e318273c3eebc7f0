// Stand-in for maplibre-navigation-android's core (not served here): where a location stands on the route,
// and who is told of it.
package org.maplibre.navigation.core.routeprogress

import org.maplibre.navigation.core.location.Location
import org.maplibre.navigation.core.models.DirectionsRoute

data class RouteProgress(
    val directionsRoute: DirectionsRoute,
    val legIndex: Int,
    val currentLegProgress: RouteLegProgress,
)

/** distanceRemaining: metres left to the end of the leg. */
data class RouteLegProgress(val distanceRemaining: Double)

fun interface ProgressChangeListener {
    fun onProgressChange(location: Location, routeProgress: RouteProgress)
}
