// Stand-in for the geojson model that maplibre-navigation-android brings (org.maplibre.geojson.model, not
// served in that form): a line decoded from an encoded polyline; the decoding is maplibre-java's
// (android-sdk-geojson 6.0.1).
package org.maplibre.geojson.model

class LineString(polyline: String, precision: Int) {
    val coordinates: List<Point> = org.maplibre.geojson.LineString.fromPolyline(polyline, precision)
        .coordinates().map { Point(it.longitude(), it.latitude()) }
}
