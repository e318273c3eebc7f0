/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructU8 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteU8 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU8.UniffiByValue,)
}
