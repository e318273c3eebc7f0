// Stand-in for maplibre-navigation-android's core (not served here): a location fix, bearing in degrees.
package org.maplibre.navigation.core.location

data class Location(val latitude: Double, val longitude: Double, val bearing: Float? = null)
