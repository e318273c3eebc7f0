/*
 * Drives PtolomeoModule end to end through a fresh PtolomeoFixture: calls go through host.call,
 * and each answer is read as a value (often a ReadableMap) or as a rejection code. Region tests
 * set up in a fixed order. They point the runtime at the fixture's loopback upstream, start it and
 * register profile p1. Then they create a region and poll its job until it leaves "running". Tile
 * and style requests are plain HTTP GETs to the local server, and the fixture records every
 * upstream path, so each test can count real fetches.
 */
package com.norvolio.orce.ptolomeo

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import java.net.ConnectException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** One test per job of PtolomeoModule, through the module created from MainApplication's packages. */
@RunWith(RobolectricTestRunner::class)
class PtolomeoModuleTest {
  /**
   * JUnit creates one test-class instance per test method, so each test gets its own host, module
   * and upstream server.
   */
  private val f = PtolomeoFixture()

  @After fun tearDown() = f.close()

  @Test fun `start serves on loopback, a second start reuses it, invalidate closes it`() {
    val first = f.start()
    assertTrue(first.getBoolean("backendReady") && first.getBoolean("started"))
    assertEquals("online", first.getString("networkMode"))
    val baseUrl = first.getString("baseUrl")!!
    assertEquals("http://127.0.0.1:${first.getInt("port")}", baseUrl)
    // A path with no route answers 404, which shows the server really listens on the reported
    // port.
    assertEquals(404, f.get("$baseUrl/nothing").first)
    // A second start returns the same base URL, so the running server is reused and not bound
    // again.
    assertEquals(baseUrl, f.start().getString("baseUrl"))
    f.module.invalidate()
    // After invalidate the port refuses connections, so get throws ConnectException instead of
    // returning a status.
    assertTrue(runCatching { f.get("$baseUrl/nothing") }.exceptionOrNull() is ConnectException)
  }

  @Test fun `registerClientProfiles gives a local style URL for a profile with a token only`() {
    // Before start and registration there is no style URL for p1, so the promise resolves with
    // null.
    assertNull(f.host.call { f.module.getStyleUrl("p1", it) }.value)
    val baseUrl = f.start().getString("baseUrl")
    val profiles = JavaOnlyArray.of(
      f.map("clientProfileId", "p1", "fallbackStyleUrl", "mapbox://styles/owner/style1", "mapboxAccessToken", "tok"),
      f.map("clientProfileId", "p2", "fallbackStyleUrl", "mapbox://styles/owner/style2"),
    )
    val registered = f.host.call { f.module.registerClientProfiles(profiles, it) }
    // Settled with no code means the promise resolved, not rejected.
    assertTrue(registered.settled && registered.code == null)
    val styleUrl = f.host.call { f.module.getStyleUrl("p1", it) }.value as String
    val (code, style) = f.get(styleUrl)
    assertEquals(200, code)
    // The served style's tile template points at the local server under a source keyed by the
    // profile id.
    assertTrue(style, style.contains("\"tiles\": [\"$baseUrl/tiles/mapbox_style_tiles_p1/{z}/{x}/{y}\"]"))
    assertTrue(style.contains("mapbox://styles/owner/style1"))
    // p2 was registered without a token, so it gets no local style URL, the same as an id never
    // registered.
    assertNull(f.host.call { f.module.getStyleUrl("p2", it) }.value)
    assertNull(f.host.call { f.module.getStyleUrl("unknown", it) }.value)
  }

  @Test fun `a region downloads from the upstream, is served locally, counted and deleted`() {
    f.pointUpstreamAt()
    f.startWithProfile()
    val jobId = f.createRegion(f.region("r1")).value as String
    val job = f.awaitJob(jobId)
    assertEquals("completed", job.getString("status"))
    assertEquals(3.0, job.getDouble("total"), 0.0) // one tile at each of zoom 0, 1 and 2
    assertEquals(3.0, job.getDouble("done"), 0.0)
    assertEquals(3, f.upstreamPaths.size)
    assertTrue(f.upstreamPaths.all { it.startsWith("/styles/v1/owner/style1/tiles/512/") })
    val region = f.host.call { f.module.getRegion("r1", it) }.value as ReadableMap
    assertEquals(1.0, region.getDouble("progress"), 0.0)
    assertEquals("ready", region.getString("status"))
    assertTrue(region.getDouble("bytesReady") > 0 && region.getDouble("bytesReady") == region.getDouble("bytesTotal"))
    val stats = f.stats()
    assertEquals(1.0, stats.getDouble("regionCount"), 0.0)
    // With one region and no tile fetched outside it yet, offline-owned bytes equal that region's
    // bytes.
    assertEquals(region.getDouble("bytesReady"), stats.getDouble("offlineOwnedBytes"), 0.0)
    // At zoom 1, longitude 2.0 gives x = floor(182/360·2) = 1, and a northern latitude gives y =
    // 0, so 1/1/0 lies in r1 and is served locally.
    assertEquals(200 to "tile /styles/v1/owner/style1/tiles/512/1/1/0 1", f.get(f.tileUrl(1, 1, 0)))
    // The count is still 3, so serving the region tile made no upstream request.
    assertEquals(3, f.upstreamPaths.size)
    assertNull(f.host.call { f.module.deleteRegion("r1", it) }.code)
    assertNull(f.host.call { f.module.getRegion("r1", it) }.value)
    // A spec without bounds is rejected at once, and no job is started.
    assertEquals("PTOLOMEO_CREATE_REGION_FAILED", f.createRegion(f.region("r2").apply { remove("bounds") }).code)
    assertEquals("PTOLOMEO_GET_JOB_STATUS_FAILED", f.host.call { f.module.getJobStatus("job-404", it) }.code)
  }

  @Test fun `offline a region job fails, and the clears empty the cache stats`() {
    f.pointUpstreamAt()
    f.startWithProfile()
    f.awaitJob(f.createRegion(f.region("r1")).value as String)
    assertEquals(200, f.get(f.tileUrl(5, 0, 0)).first) // outside r1: fetched, kept in the ambient cache
    assertNull(f.setMode("offline").code)
    val job = f.awaitJob(f.createRegion(f.region("r2")).value as String)
    assertEquals("failed", job.getString("status"))
    assertTrue(job.getString("errorMessage")!!.contains("OFFLINE"))
    val before = f.stats()
    assertTrue(before.getDouble("ambientBytes") > 0 && before.getDouble("offlineOwnedBytes") > 0)
    // The failed r2 still counts as a region.
    assertEquals(2.0, before.getDouble("regionCount"), 0.0)
    f.host.call { f.module.clearAmbientCache(it) }
    assertEquals(0.0, f.stats().getDouble("ambientBytes"), 0.0)
    // Clearing the ambient cache leaves region data, so the total drops to the offline-owned
    // bytes.
    assertEquals(before.getDouble("offlineOwnedBytes"), f.stats().getDouble("totalBytes"), 0.0)
    f.host.call { f.module.clearAllData(it) }
    val after = f.stats()
    // clearAllData also removes the regions and their bytes.
    assertEquals(listOf(0.0, 0.0, 0.0), listOf("totalBytes", "offlineOwnedBytes", "regionCount").map { after.getDouble(it) })
  }
}
