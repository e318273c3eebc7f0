/*
 * Tests OrceImagePicker's chooseImage flow on Robolectric. PickedImages, registered under the
 * authority picked, gives each URI a MIME type from its extension. image() backs a content URI
 * with in-memory bytes through the content resolver shadow. pick() starts chooseImage, takes the
 * activity it started and forwards a result with that request code, as Android does when the
 * document picker closes.
 */
package com.norvolio.orce

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Types the documents the picker returns: a name's extension gives its type, as a documents provider does. */
class PickedImages : ContentProvider() {
  override fun onCreate() = true
  /**
   * Only jpg, png and gif map to a type, and any other extension gives null. The gif case lets the
   * picker's own type check reject an image/gif pick.
   */
  override fun getType(uri: Uri) = mapOf("jpg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif")[uri.lastPathSegment!!.substringAfterLast('.')]
  override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
  override fun insert(uri: Uri, values: ContentValues?): Uri? = null
  override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
  override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class OrceImagePickerTest {
  private lateinit var host: ReactHost
  private lateinit var picker: OrceImagePicker

  @Before
  fun setUp() {
    host = ReactHost.launch()
    picker = host.module("OrceImagePicker")
    Robolectric.setupContentProvider(PickedImages::class.java, "picked")
  }

  private fun image(name: String, bytes: ByteArray): Uri {
    val uri = Uri.parse("content://picked/$name")
    // The supplier builds a new stream on each open, so the same URI can be read more than once.
    shadowOf(host.context.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
    return uri
  }

  private fun image(name: String, size: Int) = image(name, ByteArray(size))

  /** Opens the picker as JS does and hands the picker's result back to React Native's context. */
  private fun pick(uri: Uri?, result: Int = Activity.RESULT_OK): ReactHost.Answer {
    val answer = host.call { picker.chooseImage(it) }
    val started = shadowOf(host.activity).nextStartedActivityForResult
    // Reusing the started request code lets the module match the result; a null uri sends no data
    // intent.
    host.forwardActivityResult(host.activity, started.requestCode, result, uri?.let { Intent().setData(it) })
    return answer
  }

  @Test
  fun chooseImageOpensTheDocumentPickerAndResolvesBase64() {
    val answer = host.call { picker.chooseImage(it) }
    val started = shadowOf(host.activity).nextStartedActivityForResult
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
    assertArrayEquals(arrayOf("image/jpeg", "image/png"), started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES))

    // Four leading bytes are followed by 3000 bytes cycling through 0 to 250. A dropped, truncated
    // or reordered byte therefore fails the comparison after Base64 decoding.
    val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 0xE0.toByte()) + ByteArray(3000) { (it % 251).toByte() }
    host.forwardActivityResult(host.activity, started.requestCode, Activity.RESULT_OK, Intent().setData(image("photo.jpg", jpeg)))
    assertArrayEquals(jpeg, Base64.decode(answer.value as String, Base64.NO_WRAP))
  }

  @Test
  fun picksAreCheckedForSizeTypeAndState() {
    // 2 MiB is 2,097,152 bytes. A pick of exactly that size resolves with a string, while one byte
    // more and zero bytes both reject with IMAGE_SIZE.
    val limit = 2 * 1024 * 1024
    assertTrue(pick(image("limit.png", limit)).value is String)
    assertEquals("IMAGE_SIZE", pick(image("over.jpg", limit + 1)).code)
    assertEquals("IMAGE_SIZE", pick(image("empty.jpg", 0)).code)
    assertEquals("IMAGE_TYPE", pick(image("anim.gif", 10)).code)

    // Cancelling resolves with null rather than rejecting.
    val cancelled = pick(null, Activity.RESULT_CANCELED)
    assertTrue(cancelled.settled)
    assertNull(cancelled.value)

    val pending = host.call { picker.chooseImage(it) }
    // Only one pick may be pending: a second call rejects with IMAGE_BUSY, and invalidate rejects
    // the pending one with IMAGE_CLOSED.
    assertEquals("IMAGE_BUSY", host.call { picker.chooseImage(it) }.code)
    picker.invalidate()
    assertEquals("IMAGE_CLOSED", pending.code)
  }
}
