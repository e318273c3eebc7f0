// Stand-in for maplibre-navigation-android's core (not served here): a source of location fixes, and the
// device's own one (GPS through android.location.LocationManager).
package org.maplibre.navigation.core.location.engine

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import org.maplibre.navigation.core.location.Location

interface LocationEngine {
    fun interface Callback {
        fun onLocation(location: Location)
    }

    fun requestLocationUpdates(callback: Callback)
    fun removeLocationUpdates(callback: Callback)
}

object LocationEngineProvider {
    @JvmStatic
    fun getBestLocationEngine(context: Context): LocationEngine =
        GpsLocationEngine(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    private class GpsLocationEngine(private val locationManager: LocationManager) : LocationEngine {
        private val listeners = HashMap<LocationEngine.Callback, LocationListener>()

        @SuppressLint("MissingPermission")
        override fun requestLocationUpdates(callback: LocationEngine.Callback) {
            val listener = LocationListener {
                callback.onLocation(Location(it.latitude, it.longitude, if (it.hasBearing()) it.bearing else null))
            }
            listeners[callback] = listener
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper())
        }

        override fun removeLocationUpdates(callback: LocationEngine.Callback) {
            listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        }
    }
}
