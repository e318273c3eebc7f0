package com.norvolio.orce.ptolomeo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class PtolomeoPackage : ReactPackage {
  /**
   * Registers the offline-map runtime module with React Native; this package adds no views.
   */
  override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> = listOf(PtolomeoModule(context))
  override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> = emptyList()
}
