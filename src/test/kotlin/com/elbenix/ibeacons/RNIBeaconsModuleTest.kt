/*
 * Robolectric tests of the RNIBeacons module as the React Native host creates it. setUp resets
 * AltBeacon's singletons, launches a host, turns on the Bluetooth LE feature and binds a real
 * BeaconService. Each test calls module methods with a recording promise, waits through
 * regionNamed until the service has registered a region, then fires AltBeacon's ranging or
 * monitoring notifiers directly and reads the events emitted to JS.
 */
package com.elbenix.ibeacons

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.norvolio.orce.ReactHost
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.service.BeaconService
import org.altbeacon.beacon.service.MonitoringStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RNIBeaconsModuleTest {
  /**
   * Used both in the regions sent to the module and in the beacons built by the tests, so event
   * fields can be compared against it.
   */
  private val uuid = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"
  private lateinit var host: ReactHost
  private lateinit var beacons: RNIBeaconsModule
  private lateinit var manager: BeaconManager

  @Before
  fun setUp() {
    // AltBeacon keeps its manager and monitoring state in static singletons: each test's application gets its own.
    listOf(BeaconManager::class.java, MonitoringStatus::class.java).forEach { it.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null) }
    host = ReactHost.launch()
    // The device has Bluetooth LE; AltBeacon ranges and monitors nothing without it.
    shadowOf(host.activity.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
    // AltBeacon's scanning service, bound as Android would bind it.
    val service = Robolectric.buildService(BeaconService::class.java).create().get()
    // Registers the service's binder under BeaconService's component name, so a bindService from
    // AltBeacon connects to this service instance.
    shadowOf(host.activity.application).setComponentNameAndServiceForBindService(
        ComponentName(host.activity.application, BeaconService::class.java), service.onBind(Intent()))
    beacons = host.module("RNIBeacons")
    // Fetched after the module exists; the tests read this instance's notifiers and regions to see
    // what the module registered.
    manager = BeaconManager.getInstanceForApplication(host.activity.application)
  }

  /**
   * JavaOnlyMap needs no shadow. major and minor are added only when given, so region("door",
   * major = 7) carries identifier, uuid and major but no minor key.
   */
  private fun region(identifier: String, major: Int? = null, minor: Int? = null) = JavaOnlyMap.of("identifier", identifier, "uuid", uuid).apply {
    major?.let { putInt("major", it) }
    minor?.let { putInt("minor", it) }
  }

  /** What AltBeacon's scan hands the range notifiers the module installed. */
  private fun ranged(region: Region, vararg found: Beacon) = manager.rangingNotifiers.forEach { it.didRangeBeaconsInRegion(found.toList(), region) }

  /** The region AltBeacon ranges or monitors, once its service has connected and taken it. */
  private fun regionNamed(identifier: String): Region {
    // The service connection completes asynchronously. Each of up to 200 rounds idles the main
    // looper to run its callbacks, then checks the ranged and monitored regions, and sleeps 10 ms
    // between rounds, so the loop waits about two seconds before giving up.
    repeat(200) {
      shadowOf(Looper.getMainLooper()).idle()
      (manager.rangedRegions + manager.monitoredRegions).firstOrNull { it.uniqueId == identifier }?.let { return it }
      Thread.sleep(10)
    }
    throw AssertionError("$identifier is neither ranged nor monitored")
  }

  @Test
  fun authorizationStatusFollowsThePermissionsGranted() {
    val app = shadowOf(host.activity.application)
    // Fine location alone still reads as denied. Both Bluetooth permissions are needed as well
    // before the status is authorizedWhenInUse, and background location then gives
    // authorizedAlways.
    assertEquals("denied", host.call { beacons.getAuthorizationStatus(it) }.value)
    app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    assertEquals("denied", host.call { beacons.requestWhenInUseAuthorization(it) }.value)
    app.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    assertEquals("authorizedWhenInUse", host.call { beacons.requestWhenInUseAuthorization(it) }.value)
    app.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    assertEquals("authorizedAlways", host.call { beacons.requestAlwaysAuthorization(it) }.value)
  }

  @Test
  fun rangingEmitsTheBeaconsOfTheRegion() {
    val started = host.call { beacons.startRangingBeaconsInRegion(region("shop", 1, 2), it) }
    // Settled with no code means the promise resolved rather than rejected.
    assertTrue(started.settled && started.code == null)

    ranged(regionNamed("shop"), Beacon.Builder().setId1(uuid).setId2("1").setId3("2").setRssi(-70).setTxPower(-59).build())
    val body = host.events("beaconsDidRange").single().toHashMap()
    assertEquals("shop", body["regionIdentifier"])
    assertEquals(uuid, body["uuid"])
    val beacon = (body["beacons"] as List<*>).single() as Map<*, *>
    assertEquals(uuid, beacon["uuid"])
    // Numbers come back from the event map as Double, so major 1, minor 2 and rssi -70 compare as
    // 1.0, 2.0 and -70.0.
    assertEquals(listOf(1.0, 2.0, -70.0), listOf(beacon["major"], beacon["minor"], beacon["rssi"]))
    val accuracy = beacon["accuracy"] as Double
    assertTrue(accuracy > 0)
    // The exact distance is not pinned; the test derives the expected bucket from it, so an
    // accuracy of 1.2 must come with "near".
    assertEquals(if (accuracy < 0.5) "immediate" else if (accuracy < 3.0) "near" else "far", beacon["proximity"])
  }

  @Test
  fun badRegionsRejectAndUnknownStopsResolve() {
    // A map without identifier, or without uuid, is rejected as invalid_region before starting. A
    // uuid that is present but malformed gets past that check and fails as start_ranging_error
    // instead.
    assertEquals("invalid_region", host.call { beacons.startRangingBeaconsInRegion(JavaOnlyMap.of("uuid", uuid), it) }.code)
    assertEquals("invalid_region", host.call { beacons.startMonitoringForRegion(JavaOnlyMap.of("identifier", "x"), it) }.code)
    assertEquals("start_ranging_error",
        host.call { beacons.startRangingBeaconsInRegion(JavaOnlyMap.of("identifier", "x", "uuid", "not-a-uuid"), it) }.code)
    // Stopping an identifier that was never started resolves rather than rejecting.
    val stopped = host.call { beacons.stopRangingBeaconsInRegion("unknown", it) }
    assertTrue(stopped.settled && stopped.code == null)
  }

  @Test
  fun monitoringEmitsEnterAndExit() {
    host.call { beacons.startMonitoringForRegion(region("door", major = 7), it) }
    val door = regionNamed("door")
    // Enter and exit are fired straight into the module's monitoring notifiers. Each must emit
    // once with exactly the region's keys: major as 7.0 and no minor.
    manager.monitoringNotifiers.forEach { it.didEnterRegion(door) }
    manager.monitoringNotifiers.forEach { it.didExitRegion(door) }
    assertEquals(mapOf("identifier" to "door", "uuid" to uuid, "major" to 7.0), host.events("regionDidEnter").single().toHashMap())
    assertEquals(mapOf("identifier" to "door", "uuid" to uuid, "major" to 7.0), host.events("regionDidExit").single().toHashMap())

    host.call { beacons.stopMonitoringForRegion("door", it) }
    assertFalse(manager.monitoredRegions.any { it.uniqueId == "door" })
  }

  @Test
  fun stoppingMonitoringLeavesRangingOfTheSameRegionToStop() {
    host.call { beacons.startRangingBeaconsInRegion(region("hall"), it) }
    host.call { beacons.startMonitoringForRegion(region("hall"), it) }
    // Waits until the service has taken the region, so the stops below act on registered regions.
    regionNamed("hall")
    host.call { beacons.stopMonitoringForRegion("hall", it) }
    host.call { beacons.stopScanning(it) }
    assertTrue(manager.rangedRegions.isEmpty() && manager.monitoredRegions.isEmpty())
  }

  @Test
  fun stopScanningDisconnectAndHostDestroyStopEveryRegion() {
    host.call { beacons.startRangingBeaconsInRegion(region("a"), it) }
    host.call { beacons.startMonitoringForRegion(region("b"), it) }
    host.call { beacons.stopScanning(it) }
    assertTrue(manager.rangedRegions.isEmpty() && manager.monitoredRegions.isEmpty())
    // stopScanning clears the regions but keeps the notifiers installed, unlike disconnect below.
    assertFalse(manager.rangingNotifiers.isEmpty())

    host.call { beacons.startRangingBeaconsInRegion(region("a"), it) }
    val a = regionNamed("a")
    host.call { beacons.disconnect(it) }
    assertTrue(manager.rangedRegions.isEmpty() && manager.rangingNotifiers.isEmpty() && manager.monitoringNotifiers.isEmpty())
    // With the notifiers gone, a range result for the old region emits no beaconsDidRange event.
    ranged(a, Beacon.Builder().setId1(uuid).setId2("1").setId3("1").build())
    assertTrue(host.events("beaconsDidRange").isEmpty())

    host.call { beacons.startMonitoringForRegion(region("b"), it) }
    // Destroying the host clears the monitored region and the monitoring notifiers, as disconnect
    // does.
    host.context.onHostDestroy()
    assertTrue(manager.monitoredRegions.isEmpty() && manager.monitoringNotifiers.isEmpty())
  }
}
