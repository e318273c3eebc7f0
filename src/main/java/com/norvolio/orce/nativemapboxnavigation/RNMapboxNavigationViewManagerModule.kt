package com.norvolio.orce.nativemapboxnavigation

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

/**
 * Native module to expose RNMapboxNavigationViewManager setters to React Native
 * This allows React Native to call the setters before components are mounted
 */
class RNMapboxNavigationViewManagerModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    
    companion object {
        private const val TAG = "RNMapboxNavigationViewManagerModule"
    }
    
    /**
     * JS looks the module up by this name, so it must match the JS side.
     */
    override fun getName(): String = "RNMapboxNavigationViewManager"
    
    /**
     * Set navigation operations data
     */
    @ReactMethod
    fun setNavigationOps(navigationOps: ReadableMap) {
        // Every method delegates to static members of NativeMapboxNavigationViewManager, so calls
        // work before any view is mounted.
        NativeMapboxNavigationViewManager.setNavigationOpsStatic(navigationOps)
    }
    
    /**
     * Set silence state
     */
    @ReactMethod
    fun setSilence(silence: Boolean) {
        NativeMapboxNavigationViewManager.setSilence(silence)
    }
    
    /**
     * Stop navigation immediately
     */
    @ReactMethod
    fun stopNavigation() {
        NativeMapboxNavigationViewManager.stopNavigationStatic()
    }
    
    /**
     * Pause navigation
     */
    @ReactMethod
    fun pauseNavigation() {
        NativeMapboxNavigationViewManager.pauseNavigationStatic()
    }
    
    /**
     * Resume navigation
     */
    @ReactMethod
    fun resumeNavigation() {
        NativeMapboxNavigationViewManager.resumeNavigationStatic()
    }
}
