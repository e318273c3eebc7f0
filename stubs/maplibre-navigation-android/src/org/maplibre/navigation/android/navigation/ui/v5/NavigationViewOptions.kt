// Stand-in for maplibre-navigation-android (not served here): what startNavigation is given, built with the
// members the app calls.
package org.maplibre.navigation.android.navigation.ui.v5

import org.maplibre.navigation.android.navigation.ui.v5.listeners.NavigationListener
import org.maplibre.navigation.android.navigation.ui.v5.voice.SpeechPlayer
import org.maplibre.navigation.core.location.engine.LocationEngine
import org.maplibre.navigation.core.models.DirectionsRoute
import org.maplibre.navigation.core.navigation.MapLibreNavigationOptions

class NavigationViewOptions private constructor(
    val directionsRoute: DirectionsRoute,
    val navigationListener: NavigationListener?,
    val shouldSimulateRoute: Boolean,
    val locationEngine: LocationEngine?,
    val navigationOptions: MapLibreNavigationOptions,
    val speechPlayer: SpeechPlayer?,
    val lightThemeResId: Int?,
    val darkThemeResId: Int?,
) {
    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    class Builder {
        private var directionsRoute: DirectionsRoute? = null
        private var navigationListener: NavigationListener? = null
        private var shouldSimulateRoute = false
        private var locationEngine: LocationEngine? = null
        private var navigationOptions = MapLibreNavigationOptions()
        private var speechPlayer: SpeechPlayer? = null
        private var lightThemeResId: Int? = null
        private var darkThemeResId: Int? = null

        fun directionsRoute(route: DirectionsRoute) = apply { directionsRoute = route }
        fun navigationListener(listener: NavigationListener) = apply { navigationListener = listener }
        /**
         * This flag is only stored: the NavigationView stub never reads it and always follows the
         * options' location engine or the device's GPS, unlike the library, which replays the
         * route as simulated locations when it is true.
         */
        fun shouldSimulateRoute(simulate: Boolean) = apply { shouldSimulateRoute = simulate }
        fun locationEngine(engine: LocationEngine?) = apply { locationEngine = engine }
        fun navigationOptions(options: MapLibreNavigationOptions) = apply { navigationOptions = options }
        fun speechPlayer(player: SpeechPlayer) = apply { speechPlayer = player }
        fun lightThemeResId(resId: Int) = apply { lightThemeResId = resId }
        fun darkThemeResId(resId: Int) = apply { darkThemeResId = resId }

        fun build() = NavigationViewOptions(
            checkNotNull(directionsRoute) { "directionsRoute is required" }, navigationListener,
            shouldSimulateRoute, locationEngine, navigationOptions, speechPlayer, lightThemeResId, darkThemeResId
        )
    }
}
