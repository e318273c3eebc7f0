/*
 * Listens to map camera movement and, at most once per 500 ms, checks the navigation view's frames
 * and stores the camera bearing in the shared navigation state. A flag blocks further handling
 * until a Runnable on the main looper clears it. cleanup removes that pending Runnable.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.os.Handler
import android.os.Looper
import android.util.Log
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.navigation.android.navigation.ui.v5.NavigationView

class CameraObserver(
    private val map: MapLibreMap,
    private val navigationView: NavigationView
) : MapLibreMap.OnCameraMoveListener {

    private var isThrottled = false
    private var throttleRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    companion object {
        private const val TAG = "NativeMapboxNavigationCameraObserver"
    }

    private val throttleDelay = 500L

    override fun onCameraMove() {
        // Moves that arrive while the flag is set are dropped, not deferred, so the last bearing
        // in a fast burst may not be stored.
        if (!isThrottled) {
            isThrottled = true
            Utils.checkFrames(navigationView)
            // Only map.bearing of the shared state is replaced below, and every other field is
            // carried over through copy.
            val bearing = map.cameraPosition.bearing

            // Utilizar el operador de copia para actualizar el estado de navegación
            NavigationStateAndOpsService.navigationState =
                NavigationStateAndOpsService.navigationState.copy(map = NavigationStateAndOpsService.navigationState.map.copy(bearing = bearing))

            // Cancelar el Runnable anterior si existe
            throttleRunnable?.let { handler.removeCallbacks(it) }

            // Crear y programar un nuevo Runnable
            throttleRunnable = Runnable {
                isThrottled = false
            }
            handler.postDelayed(
                throttleRunnable!!,
                throttleDelay
            )
        }
    }

    /**
     * Limpia los callbacks pendientes del Handler.
     */
    fun cleanup() {
        Log.d(TAG, "cleanup() - Removiendo callbacks pendientes")
        throttleRunnable?.let { handler.removeCallbacks(it) }
        throttleRunnable = null
    }
}
