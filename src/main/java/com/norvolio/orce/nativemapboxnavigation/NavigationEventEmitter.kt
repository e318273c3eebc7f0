package com.norvolio.orce.nativemapboxnavigation

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class NavigationEventEmitter(
    private val reactContext: ReactApplicationContext) :
        ReactContextBaseJavaModule(reactContext) {

  companion object {
    const val NAME: String = "RNNavigationEventEmitter"
    const val EVENT_CANCEL_BUTTON_PRESSED = "onNavigationCancelButtonPressed"
    const val EVENT_NAVIGATION_STATE_UPDATE = "onNavigationStateUpdate"
    const val TAG: String = "NativeMapboxNavigationEventEmitter"
    
    /**
     * Volatile so a thread other than the one that ran init sees the instance. The most recently
     * created module replaces any earlier one.
     */
    @Volatile
    private var instance: NavigationEventEmitter? = null
    
    /**
     * Null until React Native has created this module, so callers must handle null.
     */
    fun shared(): NavigationEventEmitter? = instance
  }

  init {
    // Store the instance when the module is created
    instance = this
  }

  override fun getName(): String = NAME

  /**
   * React Native's NativeEventEmitter calls these from JS. Events go out through
   * RCTDeviceEventEmitter, so no listener bookkeeping is needed here.
   */
  @ReactMethod
  fun addListener(eventName: String) {
    // Keep: Required for RN built in Event Emitter Calls.
    Log.d(TAG, "addListener() called for event: $eventName")
  }

  @ReactMethod
  fun removeListeners(count: Int) {
    // Keep: Required for RN built in Event Emitter Calls.
    Log.d(TAG, "removeListeners() called, count: $count")
  }

  /**
   * Send event to React Native
   * Uses RCTDeviceEventEmitter which is the standard way to send events from native to JS
   */
  fun sendEvent(eventName: String, body: Map<String, Any?> = emptyMap()) {
    // Events sent before the JS runtime is active are dropped, not queued.
    if (!reactContext.hasActiveCatalystInstance()) {
      Log.w(TAG, "ReactContext not ready – cannot emit \"$eventName\"")
      return
    }

    // Convert Map to WritableMap
    val writableMap: WritableMap = Arguments.makeNativeMap(body)

    // Send event using RCTDeviceEventEmitter (standard way)
    reactContext
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit(eventName, writableMap)
    
  }

  /* ---------- Optional constants ---------- */
  override fun getConstants(): MutableMap<String, Any> =
      mutableMapOf("requiresMainQueueSetup" to true)
}
