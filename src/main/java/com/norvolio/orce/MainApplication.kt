/*
 * Gives React Native its host for this app: developer support is switched off, and getPackages
 * names the packages whose native modules and view managers the runtime loads, among them the
 * iBeacons and offline-map packages.
 */
package com.norvolio.orce

import android.app.Application
import com.elbenix.ibeacons.RNIBeaconsPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.norvolio.orce.ptolomeo.PtolomeoPackage

class MainApplication : Application(), ReactApplication {

  /**
   * Every package of the app, handed to React Native when it builds its instance.
   */
  override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
    // Returns false whatever the build type.
    override fun getUseDeveloperSupport(): Boolean = false

    override fun getPackages(): List<ReactPackage> = listOf(
      MainReactPackage(),
      RNEverestPackages(),
      OrceImagePickerPackage(),
      RNIBeaconsPackage(),
      PtolomeoPackage(),
    )
  }
}
