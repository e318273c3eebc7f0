/*
 * Launches MainActivity through ReactHost and checks its first screen and what its packages
 * create. The screen must be a LinearLayout with the splash bitmap as background and a transparent
 * status bar, and the packages must yield exactly the listed modules and view manager.
 */
package com.norvolio.orce

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import android.widget.LinearLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startShowsTheSplashEdgeToEdgeAndCreatesEveryModule() {
    val host = ReactHost.launch()
    val activity = host.activity

    val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    assertTrue(content is LinearLayout)
    val splash = content.background as BitmapDrawable
    assertEquals(R.drawable.splash, shadowOf(splash).createdFromResId)
    // EdgeToEdge draws the content behind transparent system bars.
    assertEquals(Color.TRANSPARENT, activity.window.statusBarColor)

    // Set equality fails on any extra or missing name, so adding or renaming a module in a package
    // must be mirrored here.
    assertEquals(
        setOf("RNMapboxNavigationViewManager", "RNNavigationEventEmitter", "OrceImagePicker", "RNIBeacons", "PtolomeoModule"),
        host.modules.keys)
    assertEquals(setOf("RNMapboxNavigationView"), host.viewManagers.keys)
  }
}
