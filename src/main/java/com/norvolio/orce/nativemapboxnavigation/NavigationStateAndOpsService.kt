package com.norvolio.orce.nativemapboxnavigation

import android.util.Log
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.int
import kotlinx.serialization.json.intOrNull

/**
 * NavigationStateAndOpsService - Manages navigation state and operations
 */
object NavigationStateAndOpsService {
    private const val TAG = "NavigationStateAndOpsService"
    
    /**
     * ignoreUnknownKeys tolerates extra fields when decoding. encodeDefaults makes every field
     * appear in the RN payload, even at its default value.
     */
    private val json = Json { 
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    
    // Observers
    private val observers = mutableListOf<NavigationStateObserver>()
    
    private var _navigationState: NavigationState = NavigationState()
    
    /**
     * Current navigation state (thread-safe). Setting it sends the state to RN and notifies
     * observers.
     */
    var navigationState: NavigationState
        // Uses the same object lock as the setter.
        get() = synchronized(this) { _navigationState }
        set(value) {
            // The event and the observer calls both run while holding the lock, in the order states
            // are set. The lock is reentrant, so an observer that sets state again recurses instead of
            // blocking.
            synchronized(this) {
                _navigationState = value
                sendStateToRN(caller = "navigationState setter", state = value)
                notifyObservers()
            }
        }
    
    var navigationOps: NavigationOps = defaultNavigationOps()

    
    /**
     * Add an observer to be notified of navigation state changes
     */
    fun addObserver(observer: NavigationStateObserver) {
        // Duplicates are ignored, so each observer is called once per change, in registration
        // order.
        if (!observers.contains(observer)) {
            observers.add(observer)
        }
    }
    
    /**
     * Remove an observer
     */
    fun removeObserver(observer: NavigationStateObserver) {
        observers.remove(observer)
    }
    
    /**
     * Notify all observers of state change
     */
    private fun notifyObservers() {
        observers.forEach { observer ->
            observer.onNavigationStateChanged(_navigationState)
        }
    }
    
    /**
     * Map NavigationState to RN event format and send it; the caller name is used in error logs
     */
    fun sendStateToRN(caller: String = "", state: NavigationState) {
        try {
            val element = json.encodeToJsonElement(NavigationState.serializer(), state)
            // If the state does not encode to a JSON object, no event is sent. Errors are logged
            // rather than rethrown, so a failed send still lets the navigationState setter notify
            // its observers.
            val payload = element.toAny() as? Map<String, Any?> ?: return
            NavigationEventEmitter.shared()?.sendEvent(
                NavigationEventEmitter.EVENT_NAVIGATION_STATE_UPDATE,
                payload
            )
        } catch (e: Exception) {
            Log.e(TAG, "[STATE-TO-RN] ❌ ERROR al enviar estado a RN (caller=$caller)", e)
        }
    }

    /**
     * Reset navigation state to default
     */
    fun resetState() {
        navigationState = NavigationState()
    }

    /**
     * Reset navigation ops to default
     */
    fun resetOps() {
        navigationOps = defaultNavigationOps()
    }

    /**
     * The defaults are an empty local path and URL, WALKING, SimulationMode.ALWAYS, language "es",
     * every coordinate -1.0, and 50.0 as the last argument.
     */
    private fun defaultNavigationOps(): NavigationOps {
        val unknown = -1.0
        return NavigationOps(
            NavigationOps.RouteJson(
                NavigationOps.OtherFilesOnSenderoModel("", false, ""),
                "",
                NavigationOps.RouteProfile.WALKING,
                NavigationOps.SimulationMode.ALWAYS,
                "es",
                NavigationOps.StartAndEndCoordinate(
                    EverestNavigation.Coordinates(unknown, unknown),
                    EverestNavigation.Coordinates(unknown, unknown)
                )
            ),
            NavigationOps.InitialUserInfo(
                EverestNavigation.Location(EverestNavigation.Coordinates(unknown, unknown))
            ),
            50.0
        )
    }

    /**
     * Turns JSON into plain values that Arguments.makeNativeMap accepts. String is checked first,
     * so a quoted "true" stays a String. After that, boolean comes before numbers, and Int before
     * Double: 3 stays Int, 3.5 becomes Double, and 3000000000 overflows Int and becomes Double.
     */
    private fun JsonElement.toAny(): Any? = when (this) {
        is JsonNull -> null
        is JsonPrimitive -> when {
            isString -> content
            booleanOrNull != null -> boolean
            intOrNull != null -> int
            doubleOrNull != null -> double
            else -> content
        }
        is JsonObject -> this.toMap()
        is JsonArray -> map { it.toAny() }
    }

    private fun JsonObject.toMap(): Map<String, Any?> =
        mapValues { (_, v) -> v.toAny() }
}
