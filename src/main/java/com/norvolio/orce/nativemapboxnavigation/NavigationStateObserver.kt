package com.norvolio.orce.nativemapboxnavigation

/**
 * Interface for observing navigation state changes
 */
interface NavigationStateObserver {
    /**
     * Called when navigation state changes
     */
    fun onNavigationStateChanged(navigationState: NavigationState)
}
