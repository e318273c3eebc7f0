// Stand-in for maplibre-navigation-android (not served here): the navigation view's map, reached through
// retrieveMap().
package org.maplibre.navigation.android.navigation.ui.v5.map

import org.maplibre.android.maps.MapLibreMap

class NavigationMapLibreMap(private val map: MapLibreMap) {
    fun retrieveMap(): MapLibreMap = map
}
