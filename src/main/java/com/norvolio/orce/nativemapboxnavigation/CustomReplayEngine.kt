package com.norvolio.orce.nativemapboxnavigation

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList
import org.maplibre.geojson.model.LineString
import org.maplibre.geojson.model.Point
import org.maplibre.navigation.core.location.Location
import org.maplibre.navigation.core.location.engine.LocationEngine
import org.maplibre.navigation.core.models.DirectionsRoute

/**
 * Simulated locations for navigation: replays a route's geometry from its first point to its last,
 * one location per second on the main thread, each one the speed's distance further along the
 * route and carrying the bearing of the segment it lies on.
 */
class CustomReplayEngine : LocationEngine {
    companion object {
        private const val TAG = "CustomReplayEngine"
        private const val INTERVAL_MS = 1000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = CopyOnWriteArrayList<LocationEngine.Callback>()
    private var metersPerInterval = 0.0
    private var locations: List<Location> = emptyList()
    private var next = 0
    private var running = false

    private val replay = object : Runnable {
        override fun run() {
            val location = locations[next++]
            callbacks.forEach { it.onLocation(location) }
            if (next < locations.size) {
                handler.postDelayed(this, INTERVAL_MS)
            } else {
                running = false
                Log.d(TAG, "replay finished")
            }
        }
    }

    /**
     * Speed in km/h: 20 km/h puts the locations about 5.6 m apart.
     */
    fun updateSpeed(speed: Int) {
        metersPerInterval = speed / 3.6 * INTERVAL_MS / 1000
    }

    /**
     * Starts replaying the route from its first point, replacing any route replayed before.
     */
    fun assign(route: DirectionsRoute) {
        pause()
        locations = replayLocations(LineString(route.geometry, 6).coordinates)
        next = 0
        Log.d(TAG, "assign() - ${locations.size} locations")
        resume()
    }

    fun pause() {
        running = false
        handler.removeCallbacks(replay)
    }

    /**
     * Goes on with the location after the last one sent; does nothing once the route is done.
     */
    fun resume() {
        if (!running && next < locations.size) {
            running = true
            handler.post(replay)
        }
    }

    override fun requestLocationUpdates(callback: LocationEngine.Callback) {
        callbacks.addIfAbsent(callback)
    }

    override fun removeLocationUpdates(callback: LocationEngine.Callback) {
        callbacks.remove(callback)
    }

    /**
     * Walks the line segment by segment, dropping a location every metersPerInterval metres
     * (linear between the segment's ends, which are metres apart), and ends on the last point.
     */
    private fun replayLocations(points: List<Point>): List<Location> {
        check(metersPerInterval > 0) { "updateSpeed must be given a speed above 0 first" }
        val result = mutableListOf<Location>()
        val distanceAndBearing = FloatArray(2)
        var bearing = 0f
        var offset = 0.0
        for ((from, to) in points.zipWithNext()) {
            android.location.Location.distanceBetween(
                from.latitude, from.longitude, to.latitude, to.longitude, distanceAndBearing
            )
            val length = distanceAndBearing[0].toDouble()
            bearing = (distanceAndBearing[1] + 360f) % 360f
            while (offset < length) {
                val f = offset / length
                result += Location(
                    from.latitude + (to.latitude - from.latitude) * f,
                    from.longitude + (to.longitude - from.longitude) * f,
                    bearing
                )
                offset += metersPerInterval
            }
            offset -= length
        }
        points.lastOrNull()?.let { result += Location(it.latitude, it.longitude, bearing) }
        return result
    }
}
