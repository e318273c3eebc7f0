/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructU64 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteU64 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU64.UniffiByValue,)
}
