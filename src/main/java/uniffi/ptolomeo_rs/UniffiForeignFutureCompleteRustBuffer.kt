/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructRustBuffer result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteRustBuffer : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructRustBuffer.UniffiByValue,)
}
