// Stand-in for maplibre-navigation-android (not served here): what the navigation view tells its user.
package org.maplibre.navigation.android.navigation.ui.v5.listeners

interface NavigationListener {
    fun onCancelNavigation()
    fun onNavigationFinished()
    fun onNavigationRunning()
}
