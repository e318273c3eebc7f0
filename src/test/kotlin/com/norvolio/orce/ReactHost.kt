package com.norvolio.orce

import android.app.Activity
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.uimanager.ViewManager
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

/**
 * Does what the React Native host does, and no more (NOTES.md, "The host's part"): launches MainActivity through
 * MainApplication, makes a React context for it whose JS side is a recording FakeBridge, and creates the modules
 * and view managers of MainApplication's packages.
 */
class ReactHost private constructor(val controller: ActivityController<MainActivity>) {
  val activity: MainActivity = controller.get()
  val bridge = FakeBridge()
  val context = BridgeReactContext(activity.application)
  val packages: List<ReactPackage>
  val modules: Map<String, NativeModule>
  val viewManagers: Map<String, ViewManager<*, *>>

  init {
    ReactNativeFeatureFlagsForTests.setUp()
    context.initializeWithInstance(bridge.catalyst)
    context.onHostResume(activity)
    val host = (activity.application as ReactApplication).reactNativeHost
    // React Native reads the protected getPackages() when it builds its instance.
    @Suppress("UNCHECKED_CAST")
    packages = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
        .apply { isAccessible = true }.invoke(host) as List<ReactPackage>
    // MainReactPackage's core modules run on React Native's native runtime, which the JVM cannot load.
    val appPackages = packages.filter { it !is MainReactPackage }
    modules = appPackages.flatMap { it.createNativeModules(context) }.associateBy { it.name }
    viewManagers = appPackages.flatMap { it.createViewManagers(context) }.associateBy { it.name }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : NativeModule> module(name: String): T = modules.getValue(name) as T

  /** Bodies of the events emitted to JS under [name], in order. */
  fun events(name: String): List<ReadableMap> = bridge.jsCalls
      .filter { it.module == "RCTDeviceEventEmitter" && it.method == "emit" && it.args[0] == name }
      .map { it.args[1] as ReadableMap }

  fun forwardActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: android.content.Intent?) =
      context.onActivityResult(activity, requestCode, resultCode, data)

  /** A promise as JS sees it: settled once, with a value or with a rejection's code and message. */
  class Answer {
    var settled = false
    var value: Any? = null
    var code: String? = null
    var message: String? = null
    val promise: Promise = PromiseImpl(
        { args -> settled = true; value = args.getOrNull(0) },
        { args -> settled = true; (args[0] as ReadableMap).let { code = it.getString("code"); message = it.getString("message") } })
  }

  fun call(block: (Promise) -> Unit): Answer = Answer().also { block(it.promise) }

  companion object {
    fun launch(): ReactHost = ReactHost(Robolectric.buildActivity(MainActivity::class.java).setup())
  }
}
