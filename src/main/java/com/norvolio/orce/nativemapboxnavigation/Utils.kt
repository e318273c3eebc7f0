package com.norvolio.orce.nativemapboxnavigation

import android.graphics.RectF
import android.view.View
import org.maplibre.geojson.model.LineString
import org.maplibre.geojson.model.Point
import org.maplibre.geojson.turf.TurfMisc
import org.maplibre.geojson.turf.TurfUnit
import org.maplibre.navigation.android.navigation.ui.v5.NavigationView
import org.maplibre.navigation.android.navigation.ui.v5.R

class Utils {
	companion object {
		private val TAG = "NativeMapboxNavigationUtils"

		/**
		 * route is a precision-6 polyline. The result is the distance in meters to the nearest
		 * point on it, read from the "dist" property that nearestPointOnLine sets.
		 */
		fun distanceToRouteMeters(position: Point, route: String): Double {
			val routeCoordinates = LineString(route, 6).coordinates
			val nearestPoint = TurfMisc.nearestPointOnLine(position, routeCoordinates, TurfUnit.METERS)
			return nearestPoint.getDoubleProperty("dist")!!
		}

		/**
		 * Publishes both banner frames in density-independent units: a 1080 px width at density
		 * 2.75 becomes about 392.7. A hidden bottom sheet gives a frame with top and bottom both
		 * 0, so its height is zero.
		 */
		fun checkFrames(navigationView: NavigationView) {
			val topBanner = navigationView.findViewById<View>(R.id.instructionLayout)
			val bottomBanner = navigationView.findViewById<View>(R.id.summaryPeekLayout)

			// Retrieve the screen's density scale to update view coordinates and size properly
			val density = navigationView.context.resources.displayMetrics.density

			// Calculate RectF of top banner based on view's (x, y) location
			val topBannerFrame = RectF(
				topBanner.x / density,
				topBanner.y / density,
				(topBanner.x + topBanner.width) / density,
				(topBanner.y + topBanner.height) / density
			)

			// Calculate RectF of bottom banner based on view's (x, y) location.
			// When the summaryBottomSheet is hidden, its vertical bounds collapse to 0.
			val bottomBannerFrame = RectF(
				bottomBanner.x / density,
				if (navigationView.isSummaryBottomSheetHidden())
					0f else (bottomBanner.y / density),
				(bottomBanner.x + bottomBanner.width) / density,
				if (!navigationView.isSummaryBottomSheetHidden())
					(bottomBanner.y + bottomBanner.height) / density else 0f
			)

			// Only navUI is replaced. Setting the state also sends it to RN and notifies
			// observers.
			NavigationStateAndOpsService.navigationState = NavigationStateAndOpsService.navigationState.copy(
				navUI = NavUI(
					NavUI.NavUITopBanner(Frame(rect = topBannerFrame)),
					NavUI.NavUIBottomBanner(Frame(rect = bottomBannerFrame)),
				)
			)
		}
	}
}
