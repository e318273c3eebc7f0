// Stand-in for maplibre-navigation-android's NavigationView (not served here; its map renders through
// MapLibre Native, which cannot load on the JVM). Inflated from the app's layout, it holds the map (a plain
// stand-in keeping its camera), a top instruction banner and a bottom summary banner with a cancel button.
// startNavigation navigates the route with the options' location engine (the device's GPS when none is
// given): each location's progress goes to the progress listeners, and the camera follows the location with
// its bearing.
package org.maplibre.navigation.android.navigation.ui.v5

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.navigation.android.navigation.ui.v5.listeners.NavigationListener
import org.maplibre.navigation.android.navigation.ui.v5.map.NavigationMapLibreMap
import org.maplibre.navigation.android.navigation.ui.v5.voice.SpeechPlayer
import org.maplibre.navigation.core.location.Location
import org.maplibre.navigation.core.location.engine.LocationEngineProvider
import org.maplibre.navigation.core.navigation.MapLibreNavigation
import org.maplibre.navigation.core.routeprogress.ProgressChangeListener
import org.maplibre.navigation.core.routeprogress.RouteProgress

class NavigationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), ProgressChangeListener {

    private val navigationMap = NavigationMapLibreMap(MapLibreMap())
    private val summaryBottomSheet = LinearLayout(context)
    private var navigation: MapLibreNavigation? = null
    private var navigationListener: NavigationListener? = null
    private var lastLocation: Location? = null

    /** The speech player navigation was started with. */
    var speechPlayer: SpeechPlayer? = null
        private set

    init {
        val dp = resources.displayMetrics.density
        addView(TextView(context).apply { id = R.id.instructionLayout },
            LayoutParams(LayoutParams.MATCH_PARENT, (96 * dp).toInt(), Gravity.TOP))
        summaryBottomSheet.id = R.id.summaryPeekLayout
        summaryBottomSheet.addView(Button(context).apply {
            text = "Cancel"
            setOnClickListener { navigationListener?.onCancelNavigation() }
        })
        addView(summaryBottomSheet, LayoutParams(LayoutParams.MATCH_PARENT, (72 * dp).toInt(), Gravity.BOTTOM))
    }

    // Nothing to create, start or stop without a renderer.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onStop() {}

    fun onDestroy() {
        navigation?.onDestroy()
        navigation = null
    }

    /** The map is ready once the view's first main-thread turn has passed. */
    fun initialize(callback: OnNavigationReadyCallback) {
        Handler(Looper.getMainLooper()).post { callback.onNavigationReady(navigation != null) }
    }

    fun startNavigation(options: NavigationViewOptions) {
        navigation?.onDestroy()
        navigationListener = options.navigationListener
        speechPlayer = options.speechPlayer
        val engine = options.locationEngine ?: LocationEngineProvider.getBestLocationEngine(context)
        navigation = MapLibreNavigation(options.directionsRoute, engine, options.navigationOptions).also {
            it.addProgressChangeListener(this)
            it.startNavigation()
        }
        options.navigationListener?.onNavigationRunning()
    }

    fun retrieveNavigationmapLibreMap(): NavigationMapLibreMap? = navigationMap

    fun retrieveMapLibreNavigation(): MapLibreNavigation? = navigation

    fun isSummaryBottomSheetHidden(): Boolean = summaryBottomSheet.visibility != VISIBLE

    /** Puts the camera back on the last location. */
    fun resetCameraPosition() {
        lastLocation?.let { follow(it) }
    }

    override fun onProgressChange(location: Location, routeProgress: RouteProgress) {
        lastLocation = location
        follow(location)
    }

    private fun follow(location: Location) {
        val map = navigationMap.retrieveMap()
        map.cameraPosition = CameraPosition.Builder(map.cameraPosition)
            .target(LatLng(location.latitude, location.longitude))
            .bearing(location.bearing?.toDouble() ?: map.cameraPosition.bearing)
            .build()
    }
}
