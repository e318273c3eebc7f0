/*
 * Builds a navigation route from route JSON. The JSON comes from a local file when that file is
 * readable and non-empty, and is otherwise downloaded over HTTP with a shared OkHttpClient. The
 * route geometry is decoded to find its first and last points. Those two points become the only
 * coordinates of new RouteOptions, which carry the requested profile and language and turn on
 * voice and banner instructions. The download runs synchronously on the calling thread and throws
 * IOException on a non-success status.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.util.Log
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import org.maplibre.geojson.model.LineString
import org.maplibre.geojson.model.Point
import org.maplibre.navigation.core.models.DirectionsRoute
import org.maplibre.navigation.core.models.RouteOptions

class NavigationDeserializer {

	companion object {
		private const val TAG = "NativeMapboxNavigationDeserializer"

		fun loadGeoJSONNavigation(navigationOps: NavigationOps): DirectionsRoute {
			Log.i(TAG, "loadGeoJSONNavigation()")
			
			// Try to read from local file first (if valid), then fall back to URL
			val geoJson = loadGeoJSONContent(navigationOps)
			Log.d(TAG, "Got ${geoJson.length} bytes")
			
			Log.d(TAG, "🌐 Language recibido desde React Native: ${navigationOps.routeJson.language}")
			
			// The parsed route needs a geometry with at least one point, because the endpoint
			// extraction below calls first() and last(), which throw on an empty list.
			var route = DirectionsRoute.fromJson(geoJson)

			val (startingPoint, endingPoint) = extractStartandEndCoordinates(route)
			
			// Cargar idioma actual del usuario
			val userLanguage = navigationOps.routeJson.language
			
			// Crear nuevas opciones con todas las configuraciones
			val newRouteOptions = RouteOptions(
				baseUrl = "https://valhalla.routing",
				user = "valhalla",
				profile = navigationOps.routeJson.routeProfile.toProfileIdentifier(),
				coordinates = listOf(startingPoint, endingPoint),
				language = userLanguage,
        voiceInstructions = true,
        bannerInstructions = true,
        requestUuid = "valhalla",
        accessToken = "0000-0000-0000-0000"
			)

			// Only routeOptions is replaced; the geometry, legs and other parsed fields stay as
			// parsed.
			route = route.copy(routeOptions = newRouteOptions)
			
			// Log de verificación
			Log.d(TAG, "✅ RouteOptions creado:")
			Log.d(TAG, "   - language: ${route.routeOptions?.language}")
			Log.d(TAG, "   - voiceInstructions: ${route.routeOptions?.voiceInstructions}")
			Log.d(TAG, "   - bannerInstructions: ${route.routeOptions?.bannerInstructions}")
			Log.d(TAG, "   - profile: ${route.routeOptions?.profile}")

			return route
		}
		
		/**
		 * Load GeoJSON content from local file if available and valid, otherwise fetch from URL
		 */
		private fun loadGeoJSONContent(navigationOps: NavigationOps): String {
			val localPath = navigationOps.routeJson.jsonRouteLocalPath
			Log.i(TAG, "loadGeoJSONContent() - localPath: $localPath")
			
			// Try local file first if path is provided
			if (localPath.isNotEmpty()) {
				// Any exception from opening or reading the file is logged and swallowed, so the
				// URL fallback still runs.
				try {
					val file = File(localPath)
					if (file.exists() && file.canRead()) {
						Log.i(TAG, "Reading GeoJSON from local file: $localPath")
						val content = file.readText()
						// An empty file is treated like a missing one and falls through to the
						// download.
						if (content.isNotEmpty()) {
							Log.d(TAG, "Successfully read ${content.length} bytes from local file")
							return content
						} else {
							Log.w(TAG, "Local file exists but is empty, falling back to URL")
						}
					} else {
						Log.w(TAG, "Local file does not exist or cannot be read: $localPath")
					}
				} catch (e: Exception) {
					Log.e(TAG, "Error reading local file: ${e.message}", e)
				}
			} else {
				Log.w(TAG, "jsonRouteLocalPath is empty")
			}
			
			// Fall back to URL if local file is not available or invalid
			Log.i(TAG, "Falling back to URL fetch")
			return fetchUrlContent(navigationOps.routeJson.file.url)
		}

		/**
		 * A single client is created with the companion object and reused for every download.
		 */
		private val http = OkHttpClient()

		private fun fetchUrlContent(url: String): String {
			Log.i(TAG, "fetchUrlContent()")
			Log.i(TAG, "Downloading $url")
			val request = Request.Builder().url(url).build()
			// use closes the response on both the success path and the IOException path.
			http.newCall(request).execute().use { response ->
				if (!response.isSuccessful) {
					throw IOException("HTTP ${response.code}")
				}
				return response.body!!.string()
			}
		}

		private fun extractStartandEndCoordinates(route: DirectionsRoute): List<Point> {
			val geometry = route.geometry
			// The geometry is decoded as a polyline with 6 decimal digits, the same precision
			// Utils uses for distance checks.
			val precision = 6
			val positions = LineString(geometry, precision).coordinates

			// Point takes longitude before latitude, so a decoded position at (lat 40.4, lon -3.7)
			// becomes Point(-3.7, 40.4).
			return listOf(
				Point(positions.first().longitude, positions.first().latitude),
				Point(positions.last().longitude, positions.last().latitude)
			)
		}
	}
}
