// Stand-in for maplibre-navigation-android (not served here): told once the navigation view is ready.
package org.maplibre.navigation.android.navigation.ui.v5

fun interface OnNavigationReadyCallback {
    fun onNavigationReady(isRunning: Boolean)
}
