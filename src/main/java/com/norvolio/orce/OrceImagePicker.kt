/*
 * Exposes a React Native module that opens the system document picker for a JPEG or PNG image and
 * resolves a promise with its Base64 content. chooseImage stores the promise in pending and starts
 * the picker. The activity listener, registered at construction, matches the request code, takes
 * and clears pending, then checks type and size before resolving or rejecting. Only one pick can
 * be outstanding, and invalidate unregisters the listener and rejects any waiting promise.
 */
package com.norvolio.orce

import android.app.Activity
import android.content.Intent
import android.util.Base64
import com.facebook.react.bridge.BaseActivityEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class OrceImagePicker(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
  private val requestCode = 7194
  private var pending: Promise? = null

  private val listener = object : BaseActivityEventListener() {
    override fun onActivityResult(activity: Activity, request: Int, result: Int, data: Intent?) {
      if (request != requestCode) return
      // Clearing pending before any reading lets a later chooseImage call start even if this one
      // fails below.
      val promise = pending ?: return
      pending = null
      val uri = if (result == Activity.RESULT_OK) data?.data else null
      // A cancelled picker or missing URI resolves with null instead of rejecting.
      if (uri == null) { promise.resolve(null); return }
      try {
        if (context.contentResolver.getType(uri) !in listOf("image/jpeg", "image/png")) {
          promise.reject("IMAGE_TYPE", "Elige una imagen JPEG o PNG.")
          return
        }
        val bytes = context.contentResolver.openInputStream(uri)?.use { stream ->
          // Un byte más del límite para detectar imágenes demasiado grandes
          val buffer = ByteArray(2 * 1024 * 1024 + 1)
          var offset = 0
          // read can return fewer bytes than asked, so this fills the buffer until end of stream
          // or 2 MB + 1 bytes. An image of exactly 2097152 bytes passes, while a larger one stops
          // at 2097153 and is rejected.
          while (offset < buffer.size) {
            val count = stream.read(buffer, offset, buffer.size - offset)
            if (count < 0) break
            offset += count
          }
          buffer.copyOf(offset)
        }
        if (bytes == null || bytes.isEmpty() || bytes.size > 2 * 1024 * 1024) {
          promise.reject("IMAGE_SIZE", "La imagen debe ocupar menos de 2 MB.")
          return
        }
        promise.resolve(Base64.encodeToString(bytes, Base64.NO_WRAP))
      } catch (error: Exception) {
        promise.reject("IMAGE_READ", "No se pudo leer la imagen elegida.", error)
      }
    }
  }

  init {
    context.addActivityEventListener(listener)
  }

  override fun getName(): String = "OrceImagePicker"

  @ReactMethod fun chooseImage(promise: Promise) {
    val activity = context.currentActivity
    if (activity == null || pending != null) { promise.reject("IMAGE_BUSY", "No se puede abrir el selector ahora."); return }
    pending = promise
    try {
      val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
        addCategory(Intent.CATEGORY_OPENABLE)
        type = "image/*"
        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/jpeg", "image/png"))
      }
      activity.startActivityForResult(intent, requestCode)
    } catch (error: Exception) {
      pending = null
      promise.reject("IMAGE_PICK", "No se pudo abrir el selector.", error)
    }
  }

  override fun invalidate() {
    context.removeActivityEventListener(listener)
    pending?.reject("IMAGE_CLOSED", "Selector cerrado.")
    pending = null
    super.invalidate()
  }
}
