/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructI64 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteI64 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI64.UniffiByValue,)
}
