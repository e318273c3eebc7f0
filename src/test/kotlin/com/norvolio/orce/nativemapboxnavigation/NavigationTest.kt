/*
 * Each test gets a fresh host, module and view manager, because JUnit builds a new instance per
 * test, and stop() ends navigation afterwards. Tests send ops built like those from JS, create the
 * view through the view manager, then advance the main looper. idleUntil waits on the work the
 * navigation does on its executor thread. Results are read only from emitted events, through
 * helpers that pull the location, user fields and banner frames out of each
 * onNavigationStateUpdate state.
 */
package com.norvolio.orce.nativemapboxnavigation

import android.Manifest
import android.content.Context
import android.location.LocationManager
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.touch.JSResponderHandler
import com.facebook.react.uimanager.ThemedReactContext
import com.norvolio.orce.R
import com.norvolio.orce.ReactHost
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.geometry.LatLng
import org.maplibre.navigation.android.navigation.ui.v5.NavigationView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The navigation module, view and events as the RN host joins them: MainActivity running, the module and the
 * view manager from MainApplication's packages, events read from RCTDeviceEventEmitter.
 * The route (two-leg-route.json) goes 80 m north from START to WAYPOINT, then 60 m east to END.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {
  private val start = LatLng(40.4168, -3.7038)
  private val end = LatLng(40.41752, -3.70309)
  /**
   * Resolved to a file-system path because the ops hand the route to the module as a local path,
   * not as a resource.
   */
  private val routeFile = File(javaClass.getResource("/nav/two-leg-route.json")!!.toURI()).path
  private val host = ReactHost.launch()
  private val module = host.module<RNMapboxNavigationViewManagerModule>("RNMapboxNavigationViewManager")
  private val looper get() = shadowOf(Looper.getMainLooper())

  @After
  fun stop() = module.stopNavigation()

  /** The navigation ops as JS sends them (a ReadableNativeMap). */
  private fun ops(localPath: String = routeFile, url: String = "", simulationMode: Int = 1, at: LatLng = start) =
      Arguments.makeNativeMap(mapOf(
          "routeJson" to mapOf(
              "file" to mapOf("nombreFichero" to "ruta", "cargado" to true, "url" to url),
              "jsonRouteLocalPath" to localPath,
              "routeProfile" to "walking",
              "simulationMode" to simulationMode,
              "language" to "es",
              "startAndEndCoordinate" to mapOf("start" to coords(start), "end" to coords(end))),
          "initialUserInfo" to mapOf("location" to mapOf("coords" to coords(at))),
          "maxDistanceToTheRoute" to 50.0))

  private fun coords(p: LatLng) = mapOf("latitude" to p.latitude, "longitude" to p.longitude)

  /** Creates the view as the RN host does and returns its NavigationView. */
  private fun createView(): NavigationView {
    // Uses tag 1 with null props and state. The manager returns a root view, and the
    // NavigationView sits inside it under R.id.navigationView.
    val view = host.viewManagers.getValue("RNMapboxNavigationView")
        .createView(1, ThemedReactContext(host.context, host.activity), null, null, JSResponderHandler()) as View
    return view.findViewById(R.id.navigationView)
  }

  /** Idles the main looper until [done], while MapLibreNavigation's executor works. */
  private fun idleUntil(what: String, done: () -> Boolean) {
    // Ten seconds of wall time, in nanoseconds. Each round sleeps 5 ms for the executor, then
    // idles the looper so the results it posted can run. Past the deadline, check throws
    // IllegalStateException naming what was awaited.
    val deadline = System.nanoTime() + 10_000_000_000
    while (!done()) {
      check(System.nanoTime() < deadline) { "no $what" }
      Thread.sleep(5)
      looper.idle()
    }
  }

  private fun states() = host.events("onNavigationStateUpdate")
  /**
   * These helpers use !!, so a state missing user, location, coords, navUI or a banner fails with
   * a NullPointerException rather than a failed assertion.
   */
  private fun ReadableMap.user() = getMap("user")!!
  private fun ReadableMap.location() = user().getMap("location")!!.getMap("coords")!!.let {
    LatLng(it.getDouble("latitude"), it.getDouble("longitude"))
  }
  private fun ReadableMap.frame(banner: String) = getMap("navUI")!!.getMap(banner)!!.getMap("frame")!!
  /**
   * distanceBetween writes the distance in metres into the array's first slot.
   */
  private fun metres(a: LatLng, b: LatLng) =
      FloatArray(1).also { android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, it) }[0]

  /**
   * The view must exist before the ops here. Waiting for a loaded state means the route is running
   * when the test continues.
   */
  private fun startSimulated(): NavigationView {
    val navigationView = createView()
    module.setNavigationOps(ops())
    idleUntil("loaded") { states().any { it.getBoolean("loaded") } }
    return navigationView
  }

  @Test
  fun opsSetBeforeTheViewReplayTheLocalTwoLegRouteToArrival() {
    module.setNavigationOps(ops())
    val map = createView().retrieveNavigationmapLibreMap()!!.retrieveMap()
    val cameraTargets = mutableListOf<LatLng?>()
    map.addOnCameraMoveListener { cameraTargets += map.cameraPosition.target }
    looper.idleFor(Duration.ofMillis(100)) // the module's retry finds the view
    idleUntil("loaded") { states().any { it.getBoolean("loaded") } }
    // Forty seconds of looper time lets the replay reach the end of the 140 m route.
    looper.idleFor(Duration.ofSeconds(40))

    val states = states()
    assertEquals(start.latitude, cameraTargets.first()!!.latitude, 1e-6)
    assertEquals(start.longitude, cameraTargets.first()!!.longitude, 1e-6)
    assertTrue(states.last().getBoolean("inRange"))
    // States at latitude -1.0 are dropped and repeats removed before counting. The check then
    // needs more than 20 distinct positions, the first within 0.1 m of start and the last within
    // 0.1 m of end.
    val locations = states.map { it.location() }.filter { it.latitude != -1.0 }.distinct()
    assertTrue("${locations.size} locations", locations.size > 20)
    assertEquals(0f, metres(locations.first(), start), 0.1f)
    assertEquals(0f, metres(locations.last(), end), 0.1f)
    assertTrue(states.last().user().getDouble("distanceToTheRoute") in 0.0..1.0)
    // distinct keeps first-seen order, so the waypoint count must rise 0, 1, 2 with no other
    // value.
    assertEquals(listOf(0, 1, 2), states.map { it.user().getInt("userArriveWaypointCount") }.distinct())
    val arrivals = states.filter { it.user().getBoolean("userArrivedToDestination") }
    assertTrue(metres(arrivals.first().location(), end) < 5f)
    assertTrue(states.last().user().getBoolean("userArrivedToDestination"))
  }

  @Test
  fun withoutLocalFileTheRouteIsDownloaded_andAFailedDownloadNeitherStartsNorCrashes() {
    // Port 0 binds a free port, which is read back for base. The handler runs on the server's
    // threads, hence the synchronized list. /route.json serves the local route's bytes, and every
    // other path gets a 404 with length -1, meaning no body.
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val requests = mutableListOf<String>()
    server.createContext("/") { exchange ->
      synchronized(requests) { requests += exchange.requestURI.path }
      val body = File(routeFile).readBytes()
      if (exchange.requestURI.path == "/route.json") {
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
      } else {
        exchange.sendResponseHeaders(404, -1)
      }
      exchange.close()
    }
    server.start()
    val base = "http://127.0.0.1:${server.address.port}"
    val crashes = mutableListOf<Throwable>()
    val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
    // Collects uncaught exceptions from threads named pool-, the default name of executor threads,
    // so a crash there fails the test instead of vanishing. The previous handler is restored in
    // finally.
    Thread.setDefaultUncaughtExceptionHandler { thread, e ->
      if (thread.name.startsWith("pool-")) synchronized(crashes) { crashes += e } // the navigation's executor
    }
    try {
      createView()
      module.setNavigationOps(ops(localPath = "", url = "$base/route.json"))
      idleUntil("loaded") { states().any { it.getBoolean("loaded") } }

      createView()
      // Counts the states so far, so only the states after the failing download are checked for
      // loaded.
      val before = states().size
      module.setNavigationOps(ops(localPath = "", url = "$base/missing.json"))
      idleUntil("request") { synchronized(requests) { "/missing.json" in requests } }
      module.stopNavigation() // shuts the navigation's executor down; its thread ends after any crash
      // Waits up to 2 s for each such thread to end, so a late crash is recorded before the
      // assertion.
      Thread.getAllStackTraces().keys.filter { it.name.startsWith("pool-") }.forEach { it.join(2000) }
      looper.idle()
      assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
      assertFalse(states().drop(before).any { it.getBoolean("loaded") })
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(defaultHandler)
      server.stop(0)
    }
  }

  @Test
  fun farFromTheRouteWithoutSimulationIsTooFar_andUnknownLocationIsAnError() {
    shadowOf(host.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    createView()
    // At 40.4300 the user is 0.0132 degrees north of start, about 1.47 km at 111 km per degree.
    // That is well beyond both maxDistanceToTheRoute of 50 m and the 1000 m checked below.
    module.setNavigationOps(ops(simulationMode = 2, at = LatLng(40.4300, -3.7038)))
    idleUntil("tooFarFromRoute") { states().any { it.user().getBoolean("tooFarFromRoute") } }
    val far = states().first { it.user().getBoolean("tooFarFromRoute") }
    assertTrue(far.user().getDouble("distanceToTheRoute") > 1000)
    assertFalse(far.getBoolean("inRange"))

    // Without simulation the device's GPS drives navigation: a fix on the route is near it again.
    idleUntil("loaded") { states().any { it.getBoolean("loaded") } }
    // 0.0004 degrees north of start, about 44 m up the first northbound leg. The reported latitude
    // must equal the fix to 1e-9, so the fix is passed through unchanged.
    val gps = android.location.Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.4172; longitude = -3.7038 }
    shadowOf(host.activity.getSystemService(LocationManager::class.java)).simulateLocation(gps)
    looper.idle()
    val last = states().last()
    assertEquals(40.4172, last.location().latitude, 1e-9)
    assertFalse(last.user().getBoolean("tooFarFromRoute"))

    createView()
    // A new view with the user placed at (-1, -1) must produce a state flagged error.
    module.setNavigationOps(ops(at = LatLng(-1.0, -1.0)))
    idleUntil("error") { states().any { it.getBoolean("error") } }
  }

  @Test
  fun pauseStopsLocations_resumeGoesOn_silenceMutes_stopCleansUpOnce() {
    val navigationView = startSimulated()
    looper.idleFor(Duration.ofSeconds(3))
    module.pauseNavigation()
    // Records the state count and position at pause. Five seconds later the count must be
    // unchanged, so no location arrives while paused.
    val paused = states().size
    val lastBeforePause = states().last().location()
    looper.idleFor(Duration.ofSeconds(5))
    assertEquals(paused, states().size)

    module.resumeNavigation()
    looper.idleFor(Duration.ofMillis(500))
    // After resume the position moves on from where it paused, 5.6 m within 0.1 m during 500 ms.
    assertEquals(5.6f, metres(lastBeforePause, states().last().location()), 0.1f)

    module.setSilence(true)
    assertTrue(navigationView.speechPlayer!!.isMuted())

    module.stopNavigation()
    val stopped = states().size
    looper.idleFor(Duration.ofSeconds(5))
    // A volume change and a settings notification after stop must emit nothing. A second
    // stopNavigation must then neither throw nor emit, leaving the count at stopped.
    host.activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
    host.activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
    looper.idle()
    module.stopNavigation()
    assertEquals(stopped, states().size)
    assertTrue(navigationView.retrieveMapLibreNavigation() == null)
  }

  @Test
  fun droppingAnOlderViewLeavesTheNewerOneNavigating() {
    // parent is the root view the manager created, which is what onDropViewInstance receives.
    val older = createView().parent as View
    looper.idle() // the older view's map is ready before it is replaced
    createView()
    (host.viewManagers.getValue("RNMapboxNavigationView") as NativeMapboxNavigationViewManager).onDropViewInstance(older)
    module.setNavigationOps(ops())
    idleUntil("loaded") { states().any { it.getBoolean("loaded") } }
  }

  @Test
  fun cancelButtonTellsJs() {
    val navigationView = startSimulated()
    // The first child of the summary peek layout must be a Button, or the cast throws.
    navigationView.findViewById<ViewGroup>(org.maplibre.navigation.android.navigation.ui.v5.R.id.summaryPeekLayout)
        .getChildAt(0).let { it as Button }.performClick()
    val cancel = host.events("onNavigationCancelButtonPressed").single()
    assertEquals("true", cancel.getString("pulsado"))
  }

  @Test
  fun cameraMovesPublishBearingAndBannerFrames_volumeChangesPublishTheLevel() {
    val navigationView = startSimulated()
    // Attaching the view to the activity's content lets it be laid out, so the banners have real
    // frames.
    host.activity.findViewById<ViewGroup>(android.R.id.content).addView(navigationView.parent as View)
    looper.idleFor(Duration.ofSeconds(20)) // into the second leg, heading east
    val moved = states().last()
    // A bearing of 90 within 1 degree means heading east on the second leg.
    assertEquals(90.0, moved.getMap("map")!!.getDouble("bearing"), 1.0)
    val top = moved.frame("topBanner")
    val bottom = moved.frame("bottomBanner")
    assertEquals(96.0, top.getDouble("height"), 0.5)
    assertEquals(72.0, bottom.getDouble("height"), 0.5)
    // The bottom banner's y must lie below the top banner's bottom edge, which is its y plus its
    // height of 96.
    assertTrue(bottom.getDouble("y") > top.getDouble("y") + 96)

    navigationView.findViewById<LinearLayout>(org.maplibre.navigation.android.navigation.ui.v5.R.id.summaryPeekLayout)
        .visibility = View.GONE
    looper.idleFor(Duration.ofSeconds(1))
    // Hiding the summary peek layout drops the bottom banner's reported height to exactly 0.
    assertEquals(0.0, states().last().frame("bottomBanner").getDouble("height"), 0.0)

    host.activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0)
    host.activity.contentResolver.notifyChange(Settings.System.CONTENT_URI, null)
    looper.idle()
    assertEquals(0.6, states().last().getMap("audio")!!.getDouble("volume"), 1e-6)
  }
}
