/*
 * A React Native bridge module that lets JavaScript drive a native tile runtime loaded from the
 * ptolomeo_rs library through its uniffi bindings. The runtime handle, the set of known profile
 * ids, the network mode and the cache and download limits all live in the companion object, so
 * every module instance shares them. ensureRuntime creates the runtime lazily under a class-wide
 * lock, and invalidate closes it under the same lock. start, registerClientProfiles and
 * createOrUpdateRegion create the runtime on demand. The query and cleanup methods do not create
 * it; when it is absent they resolve null, or zeros for cache stats.
 */
package com.norvolio.orce.ptolomeo

import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import uniffi.ptolomeo_rs.AuthPolicy
import uniffi.ptolomeo_rs.AuthPolicyKind
import uniffi.ptolomeo_rs.ClientProfileDefinition
import uniffi.ptolomeo_rs.CredentialValue
import uniffi.ptolomeo_rs.EngineKind
import uniffi.ptolomeo_rs.GeoBounds
import uniffi.ptolomeo_rs.NetworkMode
import uniffi.ptolomeo_rs.PtolomeoException
import uniffi.ptolomeo_rs.PtolomeoRuntime
import uniffi.ptolomeo_rs.RegionSpec
import uniffi.ptolomeo_rs.RegionSummary
import uniffi.ptolomeo_rs.SourceDefinition
import uniffi.ptolomeo_rs.SourceKind
import uniffi.ptolomeo_rs.TileRuntimeConfig
import uniffi.ptolomeo_rs.uniffiEnsureInitialized

class PtolomeoModule(
  private val reactContext: ReactApplicationContext,
) : ReactContextBaseJavaModule(reactContext) {
  companion object {
    private const val TAG = "PtolomeoModule"
    /**
     * Used by readMaxConcurrentDownloads when the key is absent, not a finite number, or
     * unreadable.
     */
    private const val DEFAULT_MAX_CONCURRENT_DOWNLOADS = 8
    private const val DEFAULT_AMBIENT_CACHE_MAX_MEGABYTES = 256
    /**
     * The source's auth policy and the profile's credential both use this reference, which ties
     * the profile's token to the source's requests.
     */
    private const val TOKEN_REF_MAPBOX_ACCESS_TOKEN = "mapbox_access_token"

    /**
     * Only ensureRuntime assigns this, and only invalidate clears it; both hold the class lock
     * while doing so.
     */
    private var runtime: PtolomeoRuntime? = null
    /**
     * getStyleUrl only checks whether an id is present as a key here. An id is added even when its
     * native registration is skipped, so fallback-only profiles still count as known.
     */
    private val fallbackStylesByProfile = ConcurrentHashMap<String, String>()
    /**
     * Stored as the raw string from JavaScript. ensureRuntime maps it with toNetworkMode so that a
     * runtime created later starts in the last requested mode.
     */
    private var networkMode = "online"
    /**
     * ensureRuntime reads this and maxConcurrentDownloads only when it creates a runtime, so a new
     * value reaches the runtime only if it is set before the runtime exists.
     */
    private var ambientCacheMaxMegabytes: UInt = DEFAULT_AMBIENT_CACHE_MAX_MEGABYTES.toUInt()
    private var maxConcurrentDownloads: UShort = DEFAULT_MAX_CONCURRENT_DOWNLOADS.toUShort()
  }

  private data class MapboxStyleDescriptor(val owner: String, val styleId: String)

  override fun getName(): String = "PtolomeoModule"

  /**
   * Closing happens under the same lock ensureRuntime uses, so a new runtime cannot be created
   * halfway through. Because the handle is shared, this shuts the runtime down for every module
   * instance. The finally block clears the handle even if close throws, so the next call that
   * needs a runtime builds a fresh one.
   */
  override fun invalidate() {
    synchronized(PtolomeoModule::class.java) {
      runtime?.let { instance ->
        try {
          instance.close()
          Log.i(TAG, "invalidate(): runtime closed")
        } catch (error: Throwable) {
          Log.w(TAG, "invalidate(): failed to close runtime", error)
        } finally {
          runtime = null
        }
      }
    }
    super.invalidate()
  }

  @ReactMethod
  fun start(config: ReadableMap?, promise: Promise) {
    try {
      // Both limits are parsed before ensureRuntime so that a runtime created by this call uses
      // them. If registerClientProfiles or createOrUpdateRegion already created the runtime, these
      // lines only update the stored fields and the log.
      ambientCacheMaxMegabytes = readAmbientCacheMaxMegabytes(config)
      maxConcurrentDownloads = readMaxConcurrentDownloads(config)
      val runtimeInstance = ensureRuntime()
      val serverInfo = runtimeInstance.start()
      // The app-level token is only logged here. registerClientProfile reads a separate
      // mapboxAccessToken from each profile map.
      if (config?.hasKey("mapboxAccessToken") == true) {
        Log.i(TAG, "start(): received app-level Mapbox token for later profile registrations")
      }

      Log.i(TAG, "start(): ambientCacheMaxMegabytes=$ambientCacheMaxMegabytes")
      Log.i(TAG, "start(): maxConcurrentDownloads=$maxConcurrentDownloads")

      val result =
        Arguments.createMap().apply {
          // backendReady and started are always true when the promise resolves. Any failure above
          // goes to the reject branch instead.
          putBoolean("backendReady", true)
          putString("networkMode", networkMode)
          putBoolean("started", true)
          putString("baseUrl", serverInfo.baseUrl)
          putInt("port", serverInfo.port.toInt())
        }
      Log.i(TAG, "start(): runtime ready at ${serverInfo.baseUrl} networkMode=$networkMode")
      promise.resolve(result)
    } catch (error: Throwable) {
      Log.e(TAG, "start(): failed to start runtime", error)
      promise.reject("PTOLOMEO_START_FAILED", error)
    }
  }

  @ReactMethod
  fun registerClientProfiles(profiles: ReadableArray, promise: Promise) {
    try {
      val runtimeInstance = ensureRuntime()
      var registered = 0

      // An entry is skipped when it is not a map or lacks clientProfileId or fallbackStyleUrl.
      // Skipped entries still count toward the fallbackOnly number in the summary log, because
      // that number is size minus registered.
      for (index in 0 until profiles.size()) {
        val profile = profiles.getMap(index) ?: continue
        val clientProfileId = profile.getString("clientProfileId") ?: continue
        val fallbackStyleUrl = profile.getString("fallbackStyleUrl") ?: continue
        // The id is recorded before the native registration is tried, so getStyleUrl recognises it
        // even if registration is declined. A repeated id overwrites the earlier URL. If the
        // runtime throws partway through, the loop stops and the promise rejects, but profiles
        // already registered stay registered.
        fallbackStylesByProfile[clientProfileId] = fallbackStyleUrl
        if (registerClientProfile(runtimeInstance, clientProfileId, profile)) {
          registered += 1
        } else {
          Log.w(
            TAG,
            "registerClientProfiles(): keeping fallback-only profile clientProfileId=$clientProfileId style=$fallbackStyleUrl",
          )
        }
      }

      Log.i(
        TAG,
        "registerClientProfiles(): registered=$registered fallbackOnly=${profiles.size() - registered}",
      )
      promise.resolve(null)
    } catch (error: Throwable) {
      Log.e(TAG, "registerClientProfiles(): failed", error)
      promise.reject("PTOLOMEO_REGISTER_PROFILES_FAILED", error)
    }
  }

  @ReactMethod
  fun setNetworkMode(mode: String, promise: Promise) {
    try {
      // The mode is stored even when no runtime exists yet, so ensureRuntime can apply it later.
      // Any string is accepted, and toNetworkMode treats anything other than "offline" as online.
      networkMode = mode
      runtime?.setNetworkMode(mode.toNetworkMode())
      Log.i(TAG, "setNetworkMode(): mode=$mode")
      promise.resolve(null)
    } catch (error: Throwable) {
      Log.e(TAG, "setNetworkMode(): failed for mode=$mode", error)
      promise.reject("PTOLOMEO_SET_NETWORK_MODE_FAILED", error)
    }
  }

  @ReactMethod
  fun getStyleUrl(clientProfileId: String, promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "getStyleUrl(): runtime not started for clientProfileId=$clientProfileId")
        promise.resolve(null)
        return
      }

      // Ids never passed through registerClientProfiles resolve null without asking the runtime.
      if (!fallbackStylesByProfile.containsKey(clientProfileId)) {
        Log.w(TAG, "getStyleUrl(): unknown clientProfileId=$clientProfileId")
        promise.resolve(null)
        return
      }

      // A NotFound from the runtime becomes null, which covers fallback-only profiles that were
      // recorded but never registered natively. Any other exception reaches the outer catch and
      // rejects the promise.
      val styleUrl =
        try {
          runtimeInstance.getStyleUrl(clientProfileId)
        } catch (_: PtolomeoException.NotFound) {
          Log.w(
            TAG,
            "getStyleUrl(): clientProfileId=$clientProfileId not registered in ptolomeo, returning null",
          )
          null
        }
      if (styleUrl != null) {
        Log.i(TAG, "getStyleUrl(): resolved local style for clientProfileId=$clientProfileId -> $styleUrl")
      }
      promise.resolve(styleUrl)
    } catch (error: Throwable) {
      Log.e(TAG, "getStyleUrl(): failed for clientProfileId=$clientProfileId", error)
      promise.reject("PTOLOMEO_GET_STYLE_URL_FAILED", error)
    }
  }

  @ReactMethod
  fun createOrUpdateRegion(spec: ReadableMap, promise: Promise) {
    try {
      val runtimeInstance = ensureRuntime()
      // toRegionSpec throws IllegalArgumentException for missing required fields, which rejects
      // the promise before the runtime is called.
      val regionSpec = spec.toRegionSpec()
      val jobId = runtimeInstance.createOrUpdateRegion(regionSpec)
      Log.i(
        TAG,
        "createOrUpdateRegion(): regionId=${regionSpec.regionId} clientProfileId=${regionSpec.clientProfileId} bounds=${regionSpec.bounds} zoom=${regionSpec.minZoom}..${regionSpec.maxZoom} jobId=$jobId",
      )
      // The returned job id is what getJobStatus takes for polling progress.
      promise.resolve(jobId)
    } catch (error: Throwable) {
      Log.e(TAG, "createOrUpdateRegion(): failed", error)
      promise.reject("PTOLOMEO_CREATE_REGION_FAILED", error)
    }
  }

  @ReactMethod
  fun getRegion(regionId: String, promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "getRegion(): runtime not started for regionId=$regionId")
        promise.resolve(null)
        return
      }
      val region =
        try {
          runtimeInstance.getRegion(regionId)
        } catch (_: PtolomeoException.NotFound) {
          Log.w(TAG, "getRegion(): regionId=$regionId not registered in ptolomeo, returning null")
          null
        }
      // A missing region resolves null. Any other runtime error still rejects.
      promise.resolve(region?.toWritableMap())
    } catch (error: Throwable) {
      Log.e(TAG, "getRegion(): failed for regionId=$regionId", error)
      promise.reject("PTOLOMEO_GET_REGION_FAILED", error)
    }
  }

  @ReactMethod
  fun getJobStatus(jobId: String, promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "getJobStatus(): runtime not started for jobId=$jobId")
        promise.resolve(null)
        return
      }
      val status = runtimeInstance.getJobStatus(jobId)
      val value =
        Arguments.createMap().apply {
          putString("jobId", status.jobId)
          // The enum name is lowercased for JavaScript, for example a constant named DOWNLOAD
          // would become "download".
          putString("jobType", status.jobType.name.lowercase())
          putString("targetId", status.targetId)
          putString("status", status.status)
          // The counters are passed as doubles because the bridge map offers putDouble as its
          // widest numeric setter.
          putDouble("done", status.done.toDouble())
          putDouble("total", status.total.toDouble())
          putString("errorMessage", status.errorMessage)
        }
      promise.resolve(value)
    } catch (error: Throwable) {
      Log.e(TAG, "getJobStatus(): failed for jobId=$jobId", error)
      promise.reject("PTOLOMEO_GET_JOB_STATUS_FAILED", error)
    }
  }

  @ReactMethod
  fun deleteRegion(regionId: String, promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "deleteRegion(): runtime not started for regionId=$regionId")
        promise.resolve(null)
        return
      }
      runtimeInstance.deleteRegion(regionId)
      Log.i(TAG, "deleteRegion(): regionId=$regionId")
      promise.resolve(null)
    } catch (error: Throwable) {
      Log.e(TAG, "deleteRegion(): failed for regionId=$regionId", error)
      promise.reject("PTOLOMEO_DELETE_REGION_FAILED", error)
    }
  }

  @ReactMethod
  fun getCacheStats(promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "getCacheStats(): runtime not started")
        // The map has the same four keys as the normal result, so callers see the same shape
        // whether or not the runtime exists.
        val value =
          Arguments.createMap().apply {
            putDouble("ambientBytes", 0.0)
            putDouble("totalBytes", 0.0)
            putDouble("offlineOwnedBytes", 0.0)
            putDouble("regionCount", 0.0)
          }
        promise.resolve(value)
        return
      }
      val stats = runtimeInstance.getCacheStats()
      val value =
        Arguments.createMap().apply {
          putDouble("ambientBytes", stats.ambientBytes.toDouble())
          putDouble("totalBytes", stats.totalBytes.toDouble())
          putDouble("offlineOwnedBytes", stats.offlineOwnedBytes.toDouble())
          putDouble("regionCount", stats.regionCount.toDouble())
        }
      promise.resolve(value)
    } catch (error: Throwable) {
      Log.e(TAG, "getCacheStats(): failed", error)
      promise.reject("PTOLOMEO_GET_CACHE_STATS_FAILED", error)
    }
  }

  @ReactMethod
  fun clearAmbientCache(promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "clearAmbientCache(): runtime not started")
        promise.resolve(null)
        return
      }
      // Only the ambient cache is cleared here, while clearAllData below asks the runtime to
      // remove everything it holds.
      runtimeInstance.clearAmbientCache()
      Log.i(TAG, "clearAmbientCache(): completed")
      promise.resolve(null)
    } catch (error: Throwable) {
      Log.e(TAG, "clearAmbientCache(): failed", error)
      promise.reject("PTOLOMEO_CLEAR_AMBIENT_CACHE_FAILED", error)
    }
  }

  @ReactMethod
  fun clearAllData(promise: Promise) {
    try {
      val runtimeInstance = runtime
      if (runtimeInstance == null) {
        Log.w(TAG, "clearAllData(): runtime not started")
        promise.resolve(null)
        return
      }
      runtimeInstance.clearAllData()
      Log.i(TAG, "clearAllData(): completed")
      promise.resolve(null)
    } catch (error: Throwable) {
      Log.e(TAG, "clearAllData(): failed", error)
      promise.reject("PTOLOMEO_CLEAR_ALL_DATA_FAILED", error)
    }
  }

  /**
   * The check, the creation and the assignment all happen under the lock, so concurrent callers
   * get a single runtime.
   */
  private fun ensureRuntime(): PtolomeoRuntime =
    synchronized(PtolomeoModule::class.java) {
      runtime ?: run {
        // The native library must be loaded and the bindings initialised before any uniffi type is
        // constructed.
        System.loadLibrary("ptolomeo_rs")
        uniffiEnsureInitialized()

        // Runtime data lives under the app's private files directory, in a ptolomeo subfolder.
        val rootDir = File(reactContext.filesDir, "ptolomeo").absolutePath
        val config =
          TileRuntimeConfig(
            rootDir = rootDir,
            preferredPort = 0u,
            passthroughEnabled = true,
            loopbackOnly = true,
            ambientCacheEnabled = true,
            ambientCacheMaxMegabytes = ambientCacheMaxMegabytes,
            workerThreads = 1u,
            maxConcurrentDownloads = maxConcurrentDownloads,
          )
        val instance = PtolomeoRuntime(config)
        // Reapplies the stored mode, because setNetworkMode calls made before this point only
        // updated the string.
        instance.setNetworkMode(networkMode.toNetworkMode())
        runtime = instance
        Log.i(TAG, "ensureRuntime(): created runtime rootDir=$rootDir libraryName=ptolomeo_rs")
        instance
      }
    }

  private fun readAmbientCacheMaxMegabytes(config: ReadableMap?): UInt {
    // A missing config or key, a value getDouble cannot read, or a non-finite value each fall back
    // to 256 MB.
    if (config?.hasKey("ambientCacheMaxMegabytes") != true) {
      return DEFAULT_AMBIENT_CACHE_MAX_MEGABYTES.toUInt()
    }

    val value =
      try {
        config.getDouble("ambientCacheMaxMegabytes")
      } catch (_: Throwable) {
        return DEFAULT_AMBIENT_CACHE_MAX_MEGABYTES.toUInt()
      }
    if (!value.isFinite()) {
      return DEFAULT_AMBIENT_CACHE_MAX_MEGABYTES.toUInt()
    }
    // Negative values become 0, and toUInt drops the fraction, so -5 gives 0 and 300.7 gives 300.
    return value.coerceAtLeast(0.0).toUInt()
  }

  private fun readMaxConcurrentDownloads(config: ReadableMap?): UShort {
    if (config?.hasKey("maxConcurrentDownloads") != true) {
      return DEFAULT_MAX_CONCURRENT_DOWNLOADS.toUShort()
    }

    val value =
      try {
        config.getDouble("maxConcurrentDownloads")
      } catch (_: Throwable) {
        return DEFAULT_MAX_CONCURRENT_DOWNLOADS.toUShort()
      }
    if (!value.isFinite()) {
      return DEFAULT_MAX_CONCURRENT_DOWNLOADS.toUShort()
    }
    // Values below 1 are raised to 1, and the fraction is dropped, so 0 gives 1 and 3.9 gives 3.
    return value.coerceAtLeast(1.0).toInt().toUShort()
  }

  private fun registerClientProfile(
    runtimeInstance: PtolomeoRuntime,
    clientProfileId: String,
    profileMap: ReadableMap,
  ): Boolean {
    val fallbackStyleUrl = profileMap.getString("fallbackStyleUrl") ?: return false
    val accessToken = profileMap.getString("mapboxAccessToken")
    val styleDescriptor = parseMapboxStyleUrl(fallbackStyleUrl) ?: return false
    if (accessToken.isNullOrBlank()) {
      Log.w(
        TAG,
        "registerClientProfile(): missing Mapbox token for clientProfileId=$clientProfileId",
      )
      return false
    }

    val sourceDefinition = buildMapboxRasterSourceDefinition(clientProfileId, styleDescriptor)
    val clientProfileDefinition =
      buildRasterClientProfileDefinition(
        clientProfileId = clientProfileId,
        sourceId = sourceDefinition.sourceId,
        accessToken = accessToken,
        fallbackStyleUrl = fallbackStyleUrl,
      )
    // The source is registered first, then the profile that lists its id in sourceIds.
    runtimeInstance.registerSource(sourceDefinition)
    runtimeInstance.registerClientProfile(clientProfileDefinition)
    Log.i(
      TAG,
      "registerClientProfile(): registered clientProfileId=$clientProfileId owner=${styleDescriptor.owner} styleId=${styleDescriptor.styleId}",
    )
    return true
  }

  private fun buildMapboxRasterSourceDefinition(
    clientProfileId: String,
    descriptor: MapboxStyleDescriptor,
  ): SourceDefinition {
    // Each profile gets its own source, with an id derived from the profile id.
    val sourceId = sourceIdForClientProfile(clientProfileId)
    val tileUrl =
      "https://api.mapbox.com/styles/v1/${descriptor.owner}/${descriptor.styleId}/tiles/512/{z}/{x}/{y}?fresh=true"
    return SourceDefinition(
      sourceId = sourceId,
      kind = SourceKind.RASTER_TILE,
      upstreamUrlTemplate = tileUrl,
      attribution = "Mapbox",
      ext = "png",
      cacheable = true,
      authPolicy =
        AuthPolicy(
          kind = AuthPolicyKind.QUERY_TOKEN,
          tokenRef = TOKEN_REF_MAPBOX_ACCESS_TOKEN,
          queryParamName = "access_token",
          staticParams = emptyList(),
          staticHeaders = emptyList(),
        ),
    )
  }

  private fun buildRasterClientProfileDefinition(
    clientProfileId: String,
    sourceId: String,
    accessToken: String,
    fallbackStyleUrl: String,
  ): ClientProfileDefinition {
    // The style has one raster source and one layer drawing it. Its tiles entry is the literal
    // {{TILES_URL:<sourceId>}} placeholder rather than a URL. tileSize 512 matches the 512 segment
    // in the source's tile URL, and the fallback URL is kept under the metadata key.
    val styleJson =
      """
            {
              "version": 8,
              "name": "Ptolomeo $clientProfileId",
              "metadata": {
                "ptolomeo:fallbackStyleUrl": "$fallbackStyleUrl"
              },
              "sources": {
                "ptolomeo-raster": {
                  "type": "raster",
                  "tiles": ["{{TILES_URL:$sourceId}}"],
                  "tileSize": 512
                }
              },
              "layers": [
                {
                  "id": "ptolomeo-raster",
                  "type": "raster",
                  "source": "ptolomeo-raster"
                }
              ]
            }
            """
        .trimIndent()
    return ClientProfileDefinition(
      clientProfileId = clientProfileId,
      engine = EngineKind.RN_MAPBOX,
      templateJson = styleJson,
      sourceIds = listOf(sourceId),
      credentials =
        listOf(
          CredentialValue(
            tokenRef = TOKEN_REF_MAPBOX_ACCESS_TOKEN,
            value = accessToken,
          ),
        ),
      passthroughEnabled = true,
      prefetchStyleAssets = true,
    )
  }

  private fun sourceIdForClientProfile(clientProfileId: String): String {
    // Every character outside letters, digits and underscore becomes an underscore, so "north-1.a"
    // gives mapbox_style_tiles_north_1_a.
    val safeId = clientProfileId.replace(Regex("[^a-zA-Z0-9_]"), "_")
    return "mapbox_style_tiles_$safeId"
  }

  private fun parseMapboxStyleUrl(styleUrl: String): MapboxStyleDescriptor? {
    val trimmed = styleUrl.trim()
    if (!trimmed.startsWith("mapbox://styles/")) {
      Log.w(TAG, "parseMapboxStyleUrl(): unsupported style url=$styleUrl")
      return null
    }

    val parts =
      trimmed
        .removePrefix("mapbox://styles/")
        .substringBefore('?')
        .substringBefore('#')
        .split('/')
    if (parts.size < 2) {
      Log.w(TAG, "parseMapboxStyleUrl(): invalid style url=$styleUrl")
      return null
    }
    return MapboxStyleDescriptor(owner = parts[0], styleId = parts[1])
  }

  private fun ReadableMap.toRegionSpec(): RegionSpec {
    val regionId = requireString("regionId")
    // displayName defaults to the region id, priority to 0 and prefetchStyleAssets to false.
    // regionId, clientProfileId, bounds, both zooms and the four bound edges are required.
    val displayName = getString("displayName") ?: regionId
    val clientProfileId = requireString("clientProfileId")
    val bounds = getMap("bounds") ?: throw IllegalArgumentException("Missing bounds for region $regionId")
    val minZoom = requireInteger("minZoom")
    val maxZoom = requireInteger("maxZoom")
    val priority = if (hasKey("priority")) getInt("priority") else 0
    val prefetchStyleAssets = if (hasKey("prefetchStyleAssets")) getBoolean("prefetchStyleAssets") else false

    return RegionSpec(
      regionId = regionId,
      displayName = displayName,
      clientProfileId = clientProfileId,
      bounds =
        GeoBounds(
          west = bounds.requireDouble("west"),
          south = bounds.requireDouble("south"),
          east = bounds.requireDouble("east"),
          north = bounds.requireDouble("north"),
        ),
      minZoom = minZoom.coerceIn(0, 22).toUByte(),
      maxZoom = maxZoom.coerceIn(0, 22).toUByte(),
      prefetchStyleAssets = prefetchStyleAssets,
      priority = priority,
    )
  }

  /**
   * Throws when getString yields null for the key.
   */
  private fun ReadableMap.requireString(key: String): String =
    getString(key) ?: throw IllegalArgumentException("Missing $key")

  /**
   * Only the key's presence is checked here, and the value's type is left to getInt.
   */
  private fun ReadableMap.requireInteger(key: String): Int {
    if (!hasKey(key)) {
      throw IllegalArgumentException("Missing $key")
    }
    return getInt(key)
  }

  private fun ReadableMap.requireDouble(key: String): Double {
    if (!hasKey(key)) {
      throw IllegalArgumentException("Missing $key")
    }
    return getDouble(key)
  }

  /**
   * The match ignores case, so "OFFLINE" maps to offline while "off" or an empty string maps to
   * online.
   */
  private fun String.toNetworkMode(): NetworkMode =
    if (lowercase() == "offline") {
      NetworkMode.OFFLINE
    } else {
      NetworkMode.ONLINE
    }

  private fun RegionSummary.toWritableMap(): WritableMap =
    Arguments.createMap().apply {
      putString("regionId", regionId)
      putString("displayName", displayName)
      putString("clientProfileId", clientProfileId)
      putMap(
        "bounds",
        Arguments.createMap().apply {
          putDouble("west", bounds.west)
          putDouble("south", bounds.south)
          putDouble("east", bounds.east)
          putDouble("north", bounds.north)
        },
      )
      // The status enum name is lowercased. Byte counts go out as doubles, while progress is
      // passed as the runtime gives it.
      putString("status", status.name.lowercase())
      putDouble("bytesReady", bytesReady.toDouble())
      putDouble("bytesTotal", bytesTotal.toDouble())
      putDouble("progress", progress)
      putString("updatedAt", updatedAt)
    }
}
