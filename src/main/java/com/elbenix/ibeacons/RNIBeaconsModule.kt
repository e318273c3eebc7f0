/*
 * Bridges JavaScript calls to the AltBeacon BeaconManager for ranging and monitoring beacon
 * regions, and reports granted permissions as a status string. Regions built from JS maps are
 * stored in regionsByIdentifier under their identifier, and stopScanning, disconnect and host
 * teardown walk that map to stop each region. BeaconManager range and monitor callbacks are turned
 * into WritableMaps and sent as device events, which are dropped while no React instance is
 * active. The notifiers must be attached before events flow, so every start method calls
 * installNotifiers before starting its region. beaconManager is created lazily on its first
 * access.
 */
package com.elbenix.ibeacons

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.facebook.fbreact.specs.NativeRNIBeaconsSpec
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

/**
 * React Native bridge for Android iBeacon scanning via the AltBeacon library.
 *
 * JS contract:
 *   RNIBeacons.requestAlwaysAuthorization(): Promise<AuthStatus>
 *   RNIBeacons.requestWhenInUseAuthorization(): Promise<AuthStatus>
 *   RNIBeacons.getAuthorizationStatus(): Promise<AuthStatus>
 *   RNIBeacons.startScanning(): Promise<void>
 *   RNIBeacons.stopScanning(): Promise<void>
 *   RNIBeacons.startRangingBeaconsInRegion(region: IBeaconRegion): Promise<void>
 *   RNIBeacons.stopRangingBeaconsInRegion(regionIdentifier: string): Promise<void>
 *   RNIBeacons.startMonitoringForRegion(region: IBeaconRegion): Promise<void>
 *   RNIBeacons.stopMonitoringForRegion(regionIdentifier: string): Promise<void>
 *   RNIBeacons.disconnect(): Promise<void>
 */
class RNIBeaconsModule(reactContext: ReactApplicationContext) :
        NativeRNIBeaconsSpec(reactContext), LifecycleEventListener {

    companion object {
        /**
         * NAME is the string getName returns, so JS reaches this module under it; the event names
         * below must match what the JS side subscribes to.
         */
        const val NAME = "RNIBeacons"
        private const val EVENT_BEACONS_DID_RANGE = "beaconsDidRange"
        private const val EVENT_REGION_DID_ENTER = "regionDidEnter"
        private const val EVENT_REGION_DID_EXIT = "regionDidExit"
        private const val EVENT_AUTH_STATUS_CHANGED = "authorizationStatusDidChange"

        // Standard iBeacon layout
        private const val IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    }

    // Created on first use; disables scheduled scan jobs and registers the iBeacon parser once.
    private val beaconManager: BeaconManager by lazy {
        BeaconManager.getInstanceForApplication(reactContext.applicationContext).apply {
            setEnableScheduledScanJobs(false)
            // The manager is obtained per application, so this layout check keeps a second parser
            // with the same layout from being added when one is already registered.
            if (beaconParsers.none { it.layout == IBEACON_LAYOUT }) {
                beaconParsers.add(BeaconParser().setBeaconLayout(IBEACON_LAYOUT))
            }
        }
    }

    // Active regions keyed by their unique identifier.
    private val regionsByIdentifier = mutableMapOf<String, Region>()

    /**
     * Registering here lets onHostDestroy below run the teardown when the React host goes away.
     */
    init {
        reactContext.addLifecycleEventListener(this)
    }

    override fun getName() = NAME

    // region Helpers

    private fun emit(eventName: String, body: WritableMap) {
        // Guard against sending to a non-active context
        if (!reactApplicationContext.hasActiveReactInstance()) return
        // Events go through RCTDeviceEventEmitter, where JS listeners are matched by eventName.
        reactApplicationContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(eventName, body)
    }

    /**
     * Yields one of three strings: "denied", "authorizedWhenInUse" or "authorizedAlways". For
     * example, on API 31 with fine location and both Bluetooth permissions granted but no
     * background location, the result is "authorizedWhenInUse". On API 28 with fine location
     * granted, it is "authorizedAlways", because no background check applies there.
     */
    private fun mapPermissionsToStatus(): String {
        val ctx = reactApplicationContext.applicationContext
        val fineLocation = ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)

        // Fine location is checked first, so without it the result is "denied" whatever the
        // Bluetooth or background grants are.
        if (fineLocation != PackageManager.PERMISSION_GRANTED) return "denied"

        // On Android 12+ we also need BLUETOOTH_* runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bluetoothGranted =
                    ContextCompat.checkSelfPermission(ctx, Manifest.permission.BLUETOOTH_SCAN) ==
                            PackageManager.PERMISSION_GRANTED &&
                            ContextCompat.checkSelfPermission(
                                    ctx,
                                    Manifest.permission.BLUETOOTH_CONNECT
                            ) == PackageManager.PERMISSION_GRANTED

            // Both Bluetooth permissions are required; either one missing gives "denied".
            if (!bluetoothGranted) return "denied"
        }

        // "Always" background location is only needed on API 29+.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val background =
                    ContextCompat.checkSelfPermission(
                            ctx,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    )
            if (background == PackageManager.PERMISSION_GRANTED) "authorizedAlways"
            else "authorizedWhenInUse"
        } else {
            "authorizedAlways"
        }
    }

    // endregion

    // region Authorization

    @ReactMethod
    override fun requestAlwaysAuthorization(promise: Promise) {
        // We simply report the current status back.
        promise.resolve(mapPermissionsToStatus())
    }

    /**
     * Resolves the same computed status as requestAlwaysAuthorization; nothing here asks the user
     * for a permission.
     */
    @ReactMethod
    override fun requestWhenInUseAuthorization(promise: Promise) {
        promise.resolve(mapPermissionsToStatus())
    }

    /**
     * Reads the current grants on each call; no status is cached between calls.
     */
    @ReactMethod
    override fun getAuthorizationStatus(promise: Promise) {
        promise.resolve(mapPermissionsToStatus())
    }

    // endregion

    // region Scanning

    @ReactMethod
    override fun startScanning(promise: Promise) {
        try {
            // Only attaches the notifiers; no region is started, so events arrive only for regions
            // started through the ranging or monitoring methods.
            installNotifiers()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("start_scan_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun stopScanning(promise: Promise) {
        try {
            // Stops both ranging and monitoring for every stored region and then empties the map;
            // the notifiers stay attached, unlike in disconnect.
            regionsByIdentifier.values.forEach { region ->
                beaconManager.stopRangingBeacons(region)
                beaconManager.stopMonitoring(region)
            }
            regionsByIdentifier.clear()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("stop_scan_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun startRangingBeaconsInRegion(regionSpec: ReadableMap, promise: Promise) {
        try {
            val region = buildRegion(regionSpec)
            if (region == null) {
                // buildRegion returns null when identifier or uuid is absent or null.
                promise.reject("invalid_region", "Invalid region spec: identifier and uuid are required")
                return
            }
            // Keyed by identifier, so a second start with the same identifier replaces the earlier
            // Region in the map.
            regionsByIdentifier[region.uniqueId] = region
            // Notifiers are attached before ranging starts, so the first range callback already
            // has a listener.
            installNotifiers()
            beaconManager.startRangingBeacons(region)
            promise.resolve(null)
        } catch (e: Exception) {
            Log.e("RNIBeacons", "Could not start beacon ranging", e)
            promise.reject("start_ranging_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun stopRangingBeaconsInRegion(regionIdentifier: String, promise: Promise) {
        try {
            // The lookup uses the identifier that was given when ranging started.
            val region = regionsByIdentifier[regionIdentifier]
            if (region == null) {
                // Already stopped or never started – resolve quietly.
                promise.resolve(null)
                return
            }
            // The entry is left in the map, so later teardown still stops monitoring that may
            // share it.
            beaconManager.stopRangingBeacons(region)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("stop_ranging_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun startMonitoringForRegion(regionSpec: ReadableMap, promise: Promise) {
        try {
            val region = buildRegion(regionSpec)
            if (region == null) {
                promise.reject("invalid_region", "Invalid region spec: identifier and uuid are required")
                return
            }
            // Ranging and monitoring share this map, so monitoring under an identifier already
            // used for ranging replaces that entry.
            regionsByIdentifier[region.uniqueId] = region
            installNotifiers()
            beaconManager.startMonitoring(region)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("start_monitoring_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun stopMonitoringForRegion(regionIdentifier: String, promise: Promise) {
        try {
            val region = regionsByIdentifier[regionIdentifier]
            if (region == null) {
                promise.resolve(null)
                return
            }
            // The entry stays in the map, as in stopRangingBeaconsInRegion, so ranging that shares
            // it is still stopped later by stopScanning, disconnect and host teardown.
            beaconManager.stopMonitoring(region)
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("stop_monitoring_error", e.localizedMessage, e)
        }
    }

    @ReactMethod
    override fun disconnect(promise: Promise) {
        try {
            regionsByIdentifier.values.forEach { region ->
                beaconManager.stopRangingBeacons(region)
                beaconManager.stopMonitoring(region)
            }
            regionsByIdentifier.clear()
            // Unlike stopScanning, this also detaches the notifiers; a later start attaches them
            // again through installNotifiers.
            beaconManager.removeAllRangeNotifiers()
            beaconManager.removeAllMonitorNotifiers()
            promise.resolve(null)
        } catch (e: Exception) {
            promise.reject("disconnect_error", e.localizedMessage, e)
        }
    }

    // endregion

    // region Notifiers

    private val rangeNotifier = RangeNotifier { beacons, region ->
        val beaconArray = Arguments.createArray()
        // One event is sent per range callback, even when no beacons were seen, in which case
        // "beacons" is an empty array.
        beacons.forEach { beacon -> beaconArray.pushMap(serializeBeacon(beacon)) }

        val body = Arguments.createMap().apply {
            putString("regionIdentifier", region.uniqueId)
            // A null id1 on the region is sent as an empty string.
            putString("uuid", region.id1?.toString() ?: "")
            putArray("beacons", beaconArray)
        }
        emit(EVENT_BEACONS_DID_RANGE, body)
    }

    private val monitorNotifier = object : MonitorNotifier {
        override fun didEnterRegion(region: Region) {
            emit(EVENT_REGION_DID_ENTER, serializeRegion(region))
        }

        override fun didExitRegion(region: Region) {
            emit(EVENT_REGION_DID_EXIT, serializeRegion(region))
        }

        // Entry and exit events come only from the two callbacks above; no event is sent here.
        override fun didDetermineStateForRegion(state: Int, region: Region) {
            // State transitions are handled by didEnterRegion / didExitRegion.
        }
    }

    /**
     * Runs on every start call, not only the first.
     */
    private fun installNotifiers() {
        beaconManager.addRangeNotifier(rangeNotifier)
        beaconManager.addMonitorNotifier(monitorNotifier)
    }

    // endregion

    // region Serialization helpers

    private fun buildRegion(spec: ReadableMap): Region? {
        // A key that is present but holds null passes this check and is caught by the null returns
        // below.
        if (!spec.hasKey("identifier") || !spec.hasKey("uuid")) return null

        val identifier = spec.getString("identifier") ?: return null
        val uuidStr = spec.getString("uuid") ?: return null
        // Identifier.parse throws on a string it cannot parse, and the caller's catch turns that
        // into a promise rejection.
        val uuid = Identifier.parse(uuidStr)
        // A missing or null major or minor becomes a null identifier, which leaves that field
        // unconstrained in the Region.
        val major = if (spec.hasKey("major") && !spec.isNull("major"))
            Identifier.fromInt(spec.getInt("major")) else null
        val minor = if (spec.hasKey("minor") && !spec.isNull("minor"))
            Identifier.fromInt(spec.getInt("minor")) else null

        return Region(identifier, uuid, major, minor)
    }

    /**
     * A missing major or minor is reported as 0; accuracy is the raw distance estimate, and
     * proximity is derived from the same value.
     */
    private fun serializeBeacon(beacon: Beacon): WritableMap = Arguments.createMap().apply {
        putString("uuid", beacon.id1?.toString() ?: "")
        putInt("major", beacon.id2?.toInt() ?: 0)
        putInt("minor", beacon.id3?.toInt() ?: 0)
        putString("proximity", proximityForDistance(beacon.distance))
        putInt("rssi", beacon.rssi)
        putDouble("accuracy", beacon.distance)
    }

    /**
     * Unlike serializeBeacon, a missing major or minor is left out of the map rather than set to
     * 0.
     */
    private fun serializeRegion(region: Region): WritableMap = Arguments.createMap().apply {
        putString("identifier", region.uniqueId)
        putString("uuid", region.id1?.toString() ?: "")
        region.id2?.let { putInt("major", it.toInt()) }
        region.id3?.let { putInt("minor", it.toInt()) }
    }

    /**
     * Upper bounds are exclusive: -1.0 gives "unknown", 0.3 gives "immediate", 2.9 gives "near"
     * and 3.0 gives "far".
     */
    private fun proximityForDistance(distance: Double): String = when {
        distance < 0 -> "unknown"
        distance < 0.5 -> "immediate"
        distance < 3.0 -> "near"
        else -> "far"
    }

    // endregion

    // region RN Event Emitter boilerplate

    @ReactMethod override fun addListener(eventName: String) {}
    /**
     * Both bodies are empty; emit sends events without consulting any listener count.
     */
    @ReactMethod override fun removeListeners(count: Double) {}

    // endregion

    // region Lifecycle

    override fun onHostResume() {}
    override fun onHostPause() {}
    /**
     * Runs the same teardown as disconnect but without a promise, so any Throwable is swallowed
     * because there is no caller to report it to.
     */
    override fun onHostDestroy() {
        try {
            regionsByIdentifier.values.forEach { region ->
                beaconManager.stopRangingBeacons(region)
                beaconManager.stopMonitoring(region)
            }
            regionsByIdentifier.clear()
            beaconManager.removeAllRangeNotifiers()
            beaconManager.removeAllMonitorNotifiers()
        } catch (_: Throwable) { }
    }

    // endregion

    // region Mock/test helpers

    @ReactMethod override fun _mockSetAuthorizationStatus(status: String) {}
    /**
     * These helpers have empty bodies here, so calling them changes no state and emits nothing.
     */
    @ReactMethod override fun _mockEmitRangedBeacon(data: ReadableMap) {}
    @ReactMethod override fun _mockDidEnterRegion(region: ReadableMap) {}
    @ReactMethod override fun _mockDidExitRegion(region: ReadableMap) {}

    // endregion
}
