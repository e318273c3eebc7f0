/*
 * Models a navigation session's state as one mutable tree of kotlinx-serializable data classes;
 * every property shown has a default, so NavigationState() is valid and decoding fills absent keys
 * with defaults.
 */
package com.norvolio.orce.nativemapboxnavigation

import kotlinx.serialization.Serializable

/**
 * Properties are var, so equals and hashCode follow current values.
 */
@Serializable
data class NavigationState(
    var route: Route = Route(),
    var serviceStarted: Boolean = false,
    var loaded: Boolean = false,
    var paused: Boolean = false,
    var error: Boolean = false,
    var inRange: Boolean = false,
    var user: User = User(),
    var map: Map = Map(),
    var navUI: NavUI = NavUI(),
    var audio: Audio = Audio()) {

    @Serializable
    data class Route(var fileName: String = "")
    @Serializable
    data class User(
        var tooFarFromRoute: Boolean = false,
        var distanceToTheRoute: Double = -1.0,
        var location: EverestNavigation.Location = EverestNavigation.Location(
            EverestNavigation.Coordinates(-1.0, -1.0)),
        var userArrivedToDestination: Boolean = false,
        var userArriveWaypointCount: Int = 0)
    /**
     * This Map shadows kotlin.collections.Map inside NavigationState.
     */
    @Serializable
    data class Map(var bearing: Double = 0.0)
}
