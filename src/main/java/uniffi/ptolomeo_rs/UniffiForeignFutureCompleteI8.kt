/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructI8 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteI8 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI8.UniffiByValue,)
}
