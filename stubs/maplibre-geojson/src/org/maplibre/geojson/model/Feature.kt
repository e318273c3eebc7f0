// Stand-in for the geojson model that maplibre-navigation-android brings (org.maplibre.geojson.model, not
// served in that form): a feature read through its numeric properties, over maplibre-java's Feature.
package org.maplibre.geojson.model

class Feature internal constructor(private val feature: org.maplibre.geojson.Feature) {
    fun getDoubleProperty(key: String): Double? = feature.getNumberProperty(key)?.toDouble()
}
