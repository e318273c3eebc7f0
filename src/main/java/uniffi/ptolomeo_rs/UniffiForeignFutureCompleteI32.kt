/*
 * JNA callback receiving callbackData and a by-value Int result with its call status.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteI32 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI32.UniffiByValue,)
}
