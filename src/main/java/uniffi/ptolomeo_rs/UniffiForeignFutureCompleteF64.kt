/*
 * JNA callback receiving callbackData and a by-value Double result with its call status.
 */
package uniffi.ptolomeo_rs

interface UniffiForeignFutureCompleteF64 : com.sun.jna.Callback {
    fun callback(`callbackData`: kotlin.Long,`result`: UniffiForeignFutureStructF64.UniffiByValue,)
}
