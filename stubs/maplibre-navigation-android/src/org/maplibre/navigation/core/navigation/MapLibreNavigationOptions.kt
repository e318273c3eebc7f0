// Stand-in for maplibre-navigation-android's core (not served here): navigation settings.
package org.maplibre.navigation.core.navigation

data class MapLibreNavigationOptions(val enableOffRouteDetection: Boolean = true)
