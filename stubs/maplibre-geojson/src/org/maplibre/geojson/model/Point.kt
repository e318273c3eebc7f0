// Stand-in for the geojson model that maplibre-navigation-android brings (org.maplibre.geojson.model, not
// served in that form). A position, longitude first.
package org.maplibre.geojson.model

data class Point(val longitude: Double, val latitude: Double)
