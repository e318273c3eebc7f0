/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructU16 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteU16 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU16.UniffiByValue,)
}
