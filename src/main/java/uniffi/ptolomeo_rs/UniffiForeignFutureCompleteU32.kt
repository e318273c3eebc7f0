/*
 * JNA callback receiving callbackData and a by-value UniffiForeignFutureStructU32 result.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteU32 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructU32.UniffiByValue,)
}
