/*
 * Checks the rules PtolomeoModule's jobs rest on, with the same fixture as the module tests.
 * Invalid region specs and unknown ids reject with their error codes. A tile is served from a
 * downloaded region first, then from the ambient cache, and fetched upstream only while online.
 * Upstream failures mark the job and the region failed, with the reason in the message. The
 * fixture's version counter, written into each upstream body, shows which fetch a served tile came
 * from.
 */
package com.norvolio.orce.ptolomeo

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReadableMap
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: which specs download, where a tile comes from, how upstream failures surface. */
@RunWith(RobolectricTestRunner::class)
class PtolomeoRulesTest {
  private val f = PtolomeoFixture()

  @After fun tearDown() = f.close()

  @Test fun `specs that cannot be downloaded and unknown ids reject`() {
    f.startWithProfile()
    // Each key is text the rejection message must contain, and each spec breaks only that one
    // rule.
    val invalid = mapOf(
      "unknown client profile" to f.region("a").apply { putString("clientProfileId", "nope") },
      "minZoom 3 is above maxZoom 2" to f.region("b", minZoom = 3, maxZoom = 2),
      "south <= north" to f.region("c", south = 41.2, north = 41.1),
      "west <= east" to f.region("d", west = 2.2, east = 2.1),
    )
    for ((message, spec) in invalid) {
      val answer = f.createRegion(spec)
      assertEquals("PTOLOMEO_CREATE_REGION_FAILED", answer.code)
      assertTrue(answer.message, answer.message!!.contains(message))
    }
    // No rejected spec leaves a region behind.
    assertEquals(0.0, f.stats().getDouble("regionCount"), 0.0)
    assertEquals("PTOLOMEO_DELETE_REGION_FAILED", f.host.call { f.module.deleteRegion("nope", it) }.code)
  }

  @Test fun `a tile comes from the region, then the ambient cache, then the upstream when online`() {
    f.pointUpstreamAt()
    f.startWithProfile()
    f.awaitJob(f.createRegion(f.region("r1")).value as String)
    // The region was downloaded at version 1, so a body ending in 1 came from the region and one
    // ending in 2 was fetched now.
    f.version = 2
    assertEquals("tile /styles/v1/owner/style1/tiles/512/1/1/0 1", f.get(f.tileUrl(1, 1, 0)).second)
    // Zoom 3 is above r1's maxZoom 2, so this tile is fetched upstream and kept in the ambient
    // cache.
    assertEquals("tile /styles/v1/owner/style1/tiles/512/3/0/0 2", f.get(f.tileUrl(3, 0, 0)).second)
    f.version = 3
    // Still version 2 after the bump, so the second request came from the ambient cache.
    assertEquals("tile /styles/v1/owner/style1/tiles/512/3/0/0 2", f.get(f.tileUrl(3, 0, 0)).second)
    // Three region tiles plus one ambient fetch.
    assertEquals(4, f.upstreamPaths.size)
    f.setMode("offline")
    assertEquals(200, f.get(f.tileUrl(3, 0, 0)).first)
    // Offline, a tile in no cache answers 404 without any upstream request.
    assertEquals(404, f.get(f.tileUrl(4, 0, 0)).first)
    assertEquals(4, f.upstreamPaths.size)
  }

  @Test fun `an upstream that cannot be fetched fails the job with its reason`() {
    // With no origin file, region jobs fail with a reason and no upstream request is made.
    File(f.host.context.filesDir, "ptolomeo/upstream-origin").delete()
    f.startWithProfile()
    val unset = f.awaitJob(f.createRegion(f.region("r1")).value as String)
    assertEquals("failed", unset.getString("status"))
    assertTrue(unset.getString("errorMessage")!!.contains("plain http only"))
    assertEquals("failed", (f.host.call { f.module.getRegion("r1", it) }.value as ReadableMap).getString("status"))
    assertEquals(0, f.upstreamPaths.size)

    // The origin is read when the runtime is made, so it must be closed and started again after
    // the file is written.
    f.module.invalidate()
    f.pointUpstreamAt()
    f.start()
    val wrongToken = f.map("clientProfileId", "p1", "fallbackStyleUrl", "mapbox://styles/owner/style1", "mapboxAccessToken", "wrong")
    f.host.call { f.module.registerClientProfiles(JavaOnlyArray.of(wrongToken), it) }
    val refused = f.awaitJob(f.createRegion(f.region("r2")).value as String)
    assertEquals("failed", refused.getString("status"))
    assertTrue(refused.getString("errorMessage")!!.contains("upstream answered 401"))
    // A tile fetched on demand that upstream refuses answers 404 locally.
    assertEquals(404, f.get(f.tileUrl(3, 0, 0)).first)
  }
}
