/*
 * Bundles the navigation map pieces for React Native. Each call builds two native modules,
 * RNMapboxNavigationViewManagerModule and NavigationEventEmitter, from the given context.
 */
package com.norvolio.orce

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.norvolio.orce.nativemapboxnavigation.NativeMapboxNavigationViewManager
import com.norvolio.orce.nativemapboxnavigation.NavigationEventEmitter
import com.norvolio.orce.nativemapboxnavigation.RNMapboxNavigationViewManagerModule

class RNEverestPackages : ReactPackage {

  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
    return listOf(RNMapboxNavigationViewManagerModule(reactContext), NavigationEventEmitter(reactContext))
  }

  /**
   * One new NativeMapboxNavigationViewManager is created per call, and the React context is not
   * passed to it.
   */
  override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
    return listOf(NativeMapboxNavigationViewManager())
  }
}
