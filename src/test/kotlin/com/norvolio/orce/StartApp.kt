package com.norvolio.orce

import android.graphics.Color
import android.view.ViewGroup
import com.elbenix.ibeacons.RNIBeaconsModule
import com.norvolio.orce.ptolomeo.PtolomeoModule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start example (`mvn -B test -Dtest=StartApp`): Robolectric launches MainActivity through MainApplication,
 * the React Native host's part creates the modules of MainApplication's packages, and this prints what they answer.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val host = ReactHost.launch()
    val content = host.activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    println("MainActivity shows ${content.javaClass.simpleName} with background ${content.background}")
    println("edge-to-edge: status bar ${if (host.activity.window.statusBarColor == Color.TRANSPARENT) "transparent" else "opaque"}")
    println("modules: ${host.modules.keys}")
    println("view managers: ${host.viewManagers.keys}")

    val beacons = host.module<RNIBeaconsModule>("RNIBeacons")
    println("RNIBeacons.getAuthorizationStatus -> ${host.call { beacons.getAuthorizationStatus(it) }.value}")
    val ptolomeo = host.module<PtolomeoModule>("PtolomeoModule")
    println("PtolomeoModule.start -> ${host.call { ptolomeo.start(null, it) }.value}")
    println("PtolomeoModule.getCacheStats -> ${host.call { ptolomeo.getCacheStats(it) }.value}")
    ptolomeo.invalidate()
  }
}
