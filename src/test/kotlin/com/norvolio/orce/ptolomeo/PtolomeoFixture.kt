package com.norvolio.orce.ptolomeo

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.norvolio.orce.ReactHost
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URI

/**
 * What the Ptolomeo tests share: the module created from MainApplication's packages, and a local
 * upstream tile server that answers `tile <path> <version>` only when access_token is [TOKEN].
 */
class PtolomeoFixture {
  val host = ReactHost.launch()
  val module = host.module<PtolomeoModule>("PtolomeoModule")
  val upstreamPaths = mutableListOf<String>()
  @Volatile var version = 1
  private val upstream = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { ex ->
      val path = ex.requestURI.path
      val ok = ex.requestURI.rawQuery.orEmpty().split('&').contains("access_token=$TOKEN")
      synchronized(upstreamPaths) { upstreamPaths += path }
      val body = if (ok) "tile $path $version".toByteArray() else byteArrayOf()
      ex.sendResponseHeaders(if (ok) 200 else 401, if (ok) body.size.toLong() else -1)
      ex.responseBody.use { it.write(body) }
    }
    start()
  }

  /** The stand-in's setting, written before the runtime is made: upstream fetches go to [origin]. */
  fun pointUpstreamAt(origin: String = "http://127.0.0.1:${upstream.address.port}") =
    File(host.context.filesDir, "ptolomeo/upstream-origin").apply { parentFile!!.mkdirs() }.writeText(origin)

  fun map(vararg pairs: Any?): JavaOnlyMap = JavaOnlyMap.of(*pairs)

  fun start(): ReadableMap = host.call { module.start(null, it) }.value as ReadableMap

  /** Starts the runtime and registers profile "p1" with the token. */
  fun startWithProfile(): ReadableMap = start().also {
    host.call {
      module.registerClientProfiles(
        JavaOnlyArray.of(map("clientProfileId", "p1", "fallbackStyleUrl", "mapbox://styles/owner/style1", "mapboxAccessToken", TOKEN)),
        it,
      )
    }
  }

  fun region(id: String, west: Double = 2.0, south: Double = 41.0, east: Double = 2.1, north: Double = 41.1, minZoom: Int = 0, maxZoom: Int = 2) =
    map("regionId", id, "clientProfileId", "p1", "bounds", map("west", west, "south", south, "east", east, "north", north), "minZoom", minZoom, "maxZoom", maxZoom)

  fun createRegion(spec: JavaOnlyMap): ReactHost.Answer = host.call { module.createOrUpdateRegion(spec, it) }

  /** Polls the job until it leaves "running" (at most 10 s). */
  fun awaitJob(jobId: String): ReadableMap {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
      val status = host.call { module.getJobStatus(jobId, it) }.value as ReadableMap
      if (status.getString("status") != "running" || System.currentTimeMillis() > deadline) return status
      Thread.sleep(20)
    }
  }

  fun stats(): ReadableMap = host.call { module.getCacheStats(it) }.value as ReadableMap

  fun setMode(mode: String) = host.call { module.setNetworkMode(mode, it) }

  /** The tile URL of "p1"'s style with {z}/{x}/{y} filled in. */
  fun tileUrl(z: Int, x: Int, y: Int): String {
    val styleUrl = host.call { module.getStyleUrl("p1", it) }.value as String
    val template = Regex("\"tiles\": \\[\"([^\"]+)\"]").find(get(styleUrl).second)!!.groupValues[1]
    return template.replace("{z}", "$z").replace("{x}", "$x").replace("{y}", "$y")
  }

  /** GET: status code and body. */
  fun get(url: String): Pair<Int, String> {
    val c = URI(url).toURL().openConnection() as HttpURLConnection
    val code = c.responseCode
    return code to ((if (code < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: "")
  }

  /** Leaves the companion as a fresh process has it, closes the runtime and the upstream. */
  fun close() {
    setMode("online")
    module.invalidate()
    upstream.stop(0)
  }

  companion object {
    const val TOKEN = "pk.test-token"
  }
}
