/*
 * JNA callback receiving callbackData and a by-value Short result with its call status.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteI16 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructI16.UniffiByValue,)
}
