package com.elbenix.ibeacons

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class RNIBeaconsPackage : ReactPackage {
  /**
   * Registers the iBeacons module with React Native; this package adds no views.
   */
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> = listOf(RNIBeaconsModule(context))
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
